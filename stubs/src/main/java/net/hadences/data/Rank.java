// Stand-in for ProjectJJK's Rank (not served by any registry): sorcerer grades.
package net.hadences.data;

public enum Rank {
    GRADE_4,
    GRADE_3,
    GRADE_2,
    GRADE_1,
    SPECIAL_GRADE
}
