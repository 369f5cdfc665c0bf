/*
 * Kinds of action a layout element can perform, including media control.
 */
package com.ralvavan.dp.reader.layoutelements;

public enum LEActionType {

    ChangeContentIndex, Hide, Fullscreen, MediaStart, MediaReset, MediaPause, MediaToggle, MediaGoTo;
}
