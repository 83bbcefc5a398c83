/*
 * Orders security questions ascending by their sort value; compareValues returns 0 when two values
 * are equal.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.MemberSecurityQuestion

private class SyviniaRepositoryMemberSecurityQuestionsComparator : Comparator<MemberSecurityQuestion> {
    override fun compare(o1: MemberSecurityQuestion, o2: MemberSecurityQuestion): Int = compareValues(o1.sort, o2.sort)
}
