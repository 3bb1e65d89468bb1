package com.zalvetro.pro

// Maps a list index to the content type of the member at that position.
class ProStudyTeamContentTypeAt(
    private val proStudyTeamContentTypeReference: (Any) -> Any,
    private val members: List<ProStudyTeamMember>
) : (Int) -> Any {
    /**
     * An index outside members throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = proStudyTeamContentTypeReference(members[index])
}
