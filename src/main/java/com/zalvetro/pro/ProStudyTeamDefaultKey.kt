/*
 * Function object that gives a null key for any item it receives.
 */
package com.zalvetro.pro

object ProStudyTeamDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
