/*
 * Maps a list index to the content type that its function gives the member there.
 */
package com.zalvetro.pro

class ProStudyTeamSecondContentTypeAt(
    private val proStudyTeamSecondContentTypeReference: (Any) -> Any,
    private val members: List<ProStudyTeamMember>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = proStudyTeamSecondContentTypeReference(members[index])
}
