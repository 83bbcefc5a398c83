package cn.syvinia.app.model

/** The download ticket of the clipboard file; no field of it is read yet. */
class CloudClipboardFileTicket
