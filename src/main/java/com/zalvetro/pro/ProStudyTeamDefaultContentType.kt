/*
 * Function object that gives a null content type for any item.
 */
package com.zalvetro.pro

object ProStudyTeamDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
