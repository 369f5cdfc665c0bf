/*
 * Annotation kinds, each with a fixed integer code that fromInt maps back to a constant.
 */
package com.ralvavan.dp.reader.model.annotations;

public enum AnnotationTypeEnum {
    NONE(0),
    HIGHLIGHT(1),
    UNDERLINE(2),
    CROSS_OUT(3),
    BOOKMARK(4),
    NOTE(5),
    RECT(6);

    /**
     * The code matches declaration order, for example BOOKMARK is 4.
     */
    private int value;
    AnnotationTypeEnum(int value){
        this.value = value;
    }

    public int getValue() { return value; }

    /**
     * Unknown values map to NONE.
     */
    public static AnnotationTypeEnum fromInt(int x) {
        AnnotationTypeEnum ate;

        // Mapping examples: fromInt(4) gives BOOKMARK, while 0 has no case of its own and falls to
        // default, as do 7 and -1, all giving NONE.
        switch(x) {
            case 1:
                ate = AnnotationTypeEnum.HIGHLIGHT;
                break;
            case 2:
                ate = AnnotationTypeEnum.UNDERLINE;
                break;
            case 3:
                ate = AnnotationTypeEnum.CROSS_OUT;
                break;
            case 4:
                ate = AnnotationTypeEnum.BOOKMARK;
                break;
            case 5:
                ate = AnnotationTypeEnum.NOTE;
                break;
            case 6:
                ate = AnnotationTypeEnum.RECT;
                break;
            default:
                ate = AnnotationTypeEnum.NONE;
                break;
        }
        return ate;
    }
}
