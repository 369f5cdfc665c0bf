/*
 * Maps a quiz attempt state to and from an integer code.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.utils;

public enum QuizAttemptType {
    FIRST(0),
    NOT_FIRST(1),
    INFINITE(2),
    NO_MORE(3),
    UNKNOW(4);

    private int _attemptType;

    QuizAttemptType(int attemptType) {
        _attemptType = attemptType;
    }

    public int getAttemptType() {
        return _attemptType;
    }

    /**
     * Any code outside 0 to 3, including the -1 default that QuizUtils reads back when nothing is
     * stored, yields UNKNOW.
     */
    public static QuizAttemptType fromInt(int x) {
        switch (x) {
            case 0:
                return FIRST;
            case 1:
                return NOT_FIRST;
            case 2:
                return INFINITE;
            case 3:
                return NO_MORE;
        }
        return UNKNOW;
    }
}
