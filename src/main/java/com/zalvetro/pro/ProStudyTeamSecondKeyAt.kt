/*
 * Maps a list index to the key its function gives that member.
 */
package com.zalvetro.pro

class ProStudyTeamSecondKeyAt(
    private val proStudyTeamSecondKeyReference: (Any) -> Any,
    private val members: List<ProStudyTeamMember>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = proStudyTeamSecondKeyReference(members[index])
}
