// A plain stand-in for the 资源 / 招聘 / 教程 endpoints: the main backend (/api/v1/), the resource
// writes on api.service.example and the job writes on www.jobboard.example. Not the real backend:
// lists are computed from the category and page asked, what members publish is kept in memory and
// read back (waiting for review), kept by the member behind the token (memberOf), and every charge
// (buy, 置顶) answers insufficient balance.
package cn.syvinia.standin

private class StandInResource(
    val id: Int, var title: String, val cll: Int, var intro: String, var size: String, var channel: String,
    var downloadUrl: String, var extractCode: String = "", var unzipPassword: String = "", var audioUrl: String = "",
    val price: Int = 0, val owner: String = "", var status: String = "",
)

private class StandInJob(
    val id: String, var type: Int, var title: String, var content: String, var wechat: String, var phone: String, val owner: String = "",
)

private class StandInTutorial(val id: Int, var categoryId: Int, var title: String, var body: String, val owner: String = "")

private val tutorialCategories = listOf(21 to "AI", 20 to "手机", 19 to "电脑", 22 to "生活", 23 to "推拿")

internal fun StandInRequest.pageNumber(): Int = param("page").toIntOrNull()?.coerceAtLeast(1) ?: 1

internal fun StandInRequest.pageSize(): Int = param("size").toIntOrNull()?.coerceIn(1, 50) ?: 20

private fun <T> List<T>.pageFor(request: StandInRequest): List<T> = drop((request.pageNumber() - 1) * request.pageSize()).take(request.pageSize())

private fun standInDate(n: Int) = "2026-01-%02d".format((n - 1) % 28 + 1)

internal fun StandInServer.resourceJobTutorialEndpoints() {
    // 25 official resources, 12 shared by members, then what members publish.
    val resources = (1..25).map { n ->
        StandInResource(n, "官方推荐资源$n", 1, "官方推荐资源${n}的介绍。", "${n * 10} MB", "百度网盘", "https://pan.example/s/o$n",
            extractCode = "k$n", audioUrl = if (n % 2 == 1) "$MEDIA?resource=$n" else "", price = if (n % 3 == 0) 0 else n % 5 + 1)
    }.toMutableList()
    resources += (1..12).map { n ->
        StandInResource(100 + n, "会员分享资源$n", 2, "会员分享资源${n}的介绍。", "$n GB", "夸克网盘", "https://pan.example/s/m$n", owner = "member-$n", price = 2)
    }
    val jobs = mutableListOf<StandInJob>()
    val tutorials = mutableListOf<StandInTutorial>()

    fun resourceDetail(resource: StandInResource, owner: String?): Map<String, Any> {
        val open = resource.price == 0 || resource.owner == owner
        return mapOf(
            "id" to resource.id.toString(), "title" to resource.title, "date" to standInDate(resource.id % 28 + 1),
            "publisher" to resource.owner.ifBlank { "资源管理员" }, "subcategory" to if (resource.cll == 1) "官方推荐" else "会员分享",
            "content_text" to "资源介绍：\n${resource.intro}\n演示音频：\n资源大小：${resource.size}\n下载渠道：${resource.channel}",
            "audio_url" to resource.audioUrl, "download_channel" to resource.channel, "price" to resource.price,
            "download_visible" to open, "status_text" to resource.status,
        ) + if (open) mapOf(
            "private_info" to mapOf("download_url" to resource.downloadUrl, "extract_code" to resource.extractCode, "unzip_password" to resource.unzipPassword),
        ) else emptyMap()
    }

    route("/api/v1/top_settings.asp") { ok(mapOf("job_top_points" to 5, "resource_top_points" to 8, "top_days" to 1, "top_hours" to 24)) }
    route("/api/v1/articles.asp", { it.param("cl") == "5" }) { request ->
        val cll = request.param("cll").toIntOrNull()
        val listed = resources.filter { (cll == null || it.cll == cll) && it.status.isBlank() }
        ok(mapOf("page" to request.pageNumber(), "size" to request.pageSize(), "total" to listed.size,
            "items" to listed.pageFor(request).map { mapOf("id" to it.id.toString(), "title" to it.title, "subcategory_id" to it.cll.toString()) }))
    }
    route("/api/v1/resource_detail.asp") { request ->
        val resource = resources.firstOrNull { it.id.toString() == request.param("id") } ?: return@route fail("资源不存在")
        ok(resourceDetail(resource, memberOf(request)?.username))
    }
    route("/api/v1/resource_my.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        ok(resources.filter { it.owner == owner }.reversed().map { mapOf("id" to it.id.toString(), "title" to it.title, "status_text" to it.status) })
    }
    route("/api/v1/resource_save.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        val form = request.form
        val resource = StandInResource(1000 + resources.size, form["title"].orEmpty(), 2, form["intro"].orEmpty(), form["size"].orEmpty(),
            form["channel"].orEmpty(), form["download_url"].orEmpty(), form["extract_code"].orEmpty(), form["unzip_password"].orEmpty(),
            form["audio_url"].orEmpty(), owner = owner, status = "等待审核")
        resources += resource
        ok(mapOf("message" to "资源已提交，等待管理员审核。", "item" to resourceDetail(resource, owner)))
    }
    route("/api/v1/resource_update.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        val resource = resources.firstOrNull { it.id.toString() == request.param("id") && it.owner == owner } ?: return@route fail("未找到可编辑的资源。")
        val form = request.form
        resource.title = form["title"].orEmpty(); resource.intro = form["intro"].orEmpty(); resource.size = form["size"].orEmpty()
        resource.channel = form["channel"].orEmpty(); resource.downloadUrl = form["download_url"].orEmpty()
        resource.extractCode = form["extract_code"].orEmpty(); resource.unzipPassword = form["unzip_password"].orEmpty()
        resource.audioUrl = form["audio_url"].orEmpty(); resource.status = "等待审核"
        ok(mapOf("message" to "资源已保存，等待管理员审核。", "item" to resourceDetail(resource, owner)))
    }
    for (charge in listOf("/api/v1/resource_buy.asp", "/api/v1/resource_top.asp", "/api/v1/job_top.asp")) {
        route(charge) { request ->
            if (memberOf(request) == null) fail("请先登录会员。") else fail("积分余额不足，本次未扣除积分。")
        }
    }

    // 招聘 (cll 7) and 求职 (cll 8): generated posts, then the members' own once published.
    fun job(type: Int, n: Int) = StandInJob("$type-$n", type, "${if (type == 7) "招聘" else "求职"}信息$n",
        "第${n}条${if (type == 7) "招聘" else "求职"}信息的内容，详见 https://jobs.example/$type/$n", "wx$type$n", "1380000%04d".format(n))
    val generated = (1..23).map { job(7, it) } + (1..15).map { job(8, it) }
    fun jobJson(job: StandInJob) = mapOf(
        "id" to job.id, "title" to job.title, "type" to if (job.type == 8) "求职" else "招聘", "content" to job.content,
        "wechat" to job.wechat, "phone" to job.phone, "date" to standInDate(job.id.substringAfter('-').toIntOrNull() ?: 1),
        "publisher" to if (job.owner.isBlank()) "招聘管理员" else "",
    )
    route("/api/v1/job_list.asp") { request ->
        val cll = request.param("cll").toIntOrNull()
        val listed = generated.filter { cll == null || it.type == cll }
        ok(mapOf("page" to request.pageNumber(), "size" to request.pageSize(), "total" to listed.size,
            "items" to listed.pageFor(request).map { jobJson(it) + ("excerpt" to it.content.take(20)) }))
    }
    route("/api/v1/job_detail.asp") { request ->
        val job = (generated + jobs).firstOrNull { it.id == request.param("id") } ?: return@route fail("信息不存在")
        ok(jobJson(job))
    }
    route("/api/v1/job_my.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        val job = jobs.firstOrNull { it.owner == owner } ?: return@route ok(null)
        ok(jobJson(job) + mapOf("type" to job.type, "cll" to job.type, "typeName" to if (job.type == 8) "求职" else "招聘", "status" to "等待审核"))
    }
    route("/api/v1/job_save.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        val form = request.form
        val type = form["cll"]?.toIntOrNull() ?: 7
        val job = jobs.firstOrNull { it.owner == owner }
        if (job == null) {
            jobs += StandInJob("m-${jobs.size + 1}", type, form["title"].orEmpty(), form["content"].orEmpty(), form["wechat"].orEmpty(), form["phone"].orEmpty(), owner)
        } else {
            job.type = type; job.title = form["title"].orEmpty(); job.content = form["content"].orEmpty()
            job.wechat = form["wechat"].orEmpty(); job.phone = form["phone"].orEmpty()
        }
        ok(mapOf("message" to "已提交审核，等待管理员审核。"))
    }
    route("/api/v1/job_delete.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        if (!jobs.removeIf { it.owner == owner && it.id == request.param("id") }) return@route fail("未找到可删除的信息。")
        ok(mapOf("message" to "已删除信息。"))
    }

    // 教程: 23 published tutorials a category, and the members' own, waiting for review.
    fun tutorialJson(id: Int, categoryId: Int, title: String, body: String, own: Boolean) = mapOf(
        "id" to id, "title" to title, "category_id" to categoryId,
        "category_name" to tutorialCategories.first { it.first == categoryId }.second, "publisher" to if (own) "" else "教程作者",
        "date" to standInDate(id % 28 + 1), "excerpt" to body.take(20), "content_text" to body,
        "status" to if (own) 0 else 1, "status_text" to if (own) "待审核" else "已发布",
    )
    fun published(categoryId: Int, n: Int) = tutorialJson(categoryId * 100 + n, categoryId,
        "${tutorialCategories.first { it.first == categoryId }.second}教程$n", "第${n}篇教程的正文。\n第一步，打开设置。", false)
    route("/api/v1/tutorial_catalog.asp") {
        ok(mapOf("enabled" to true, "reward_points" to 10, "categories" to tutorialCategories.map { mapOf("id" to it.first, "name" to it.second) }))
    }
    route("/api/v1/tutorial_list.asp") { request ->
        val categoryId = request.param("cll").toIntOrNull() ?: 21
        if (tutorialCategories.none { it.first == categoryId }) return@route fail("invalid_category")
        val items = (1..23).toList()
        ok(mapOf("page" to request.pageNumber(), "size" to request.pageSize(), "total" to items.size,
            "items" to items.pageFor(request).map { published(categoryId, it) }))
    }
    route("/api/v1/tutorial_detail.asp") { request ->
        val id = request.param("id").toIntOrNull() ?: 0
        tutorials.firstOrNull { it.id == id }?.let { return@route ok(tutorialJson(it.id, it.categoryId, it.title, it.body, true)) }
        val (categoryId, n) = id / 100 to id % 100
        if (tutorialCategories.none { it.first == categoryId } || n !in 1..23) return@route fail("tutorial_not_found")
        ok(published(categoryId, n))
    }
    route("/api/v1/tutorial_my.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        ok(mapOf("items" to tutorials.filter { it.owner == owner }.reversed().map { tutorialJson(it.id, it.categoryId, it.title, it.body, true) }))
    }
    route("/api/v1/tutorial_save.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        val form = request.form
        if (form["title"].isNullOrBlank()) return@route fail("invalid_title")
        if (form["body"].isNullOrBlank()) return@route fail("invalid_body")
        val tutorial = StandInTutorial(9001 + tutorials.size, form["cll"]?.toIntOrNull() ?: 19, form.getValue("title"), form.getValue("body"), owner)
        tutorials += tutorial
        ok(mapOf("id" to tutorial.id, "status" to 0, "status_text" to "待审核", "rewarded_points" to 0))
    }
    route("/api/v1/tutorial_update.asp") { request ->
        val owner = memberOf(request)?.username ?: return@route fail("请先登录会员。")
        val form = request.form
        val tutorial = tutorials.firstOrNull { it.id.toString() == form["id"] && it.owner == owner } ?: return@route fail("tutorial_not_found")
        tutorial.categoryId = form["cll"]?.toIntOrNull() ?: tutorial.categoryId
        tutorial.title = form["title"].orEmpty(); tutorial.body = form["body"].orEmpty()
        ok(mapOf("id" to tutorial.id, "status" to 0, "status_text" to "待审核", "rewarded_points" to 0))
    }
}
