package com.zalvetro.pro

// Maps a list index to the key of the member at that position.
class ProStudyTeamKeyAt(
    private val proStudyTeamKeyReference: (Any) -> Any,
    private val members: List<ProStudyTeamMember>
) : (Int) -> Any {
    /**
     * An index outside members throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = proStudyTeamKeyReference(members[index])
}
