/*
 * Twelve constants whose ordinals follow declaration order, so reordering or inserting constants
 * changes those ordinals.
 */
package com.taltetro.angui.model.tiku;

public enum PaperControlEnum {
    ANSWER_CLICKED,
    NAVIGATOR_CLICKED,
    NOTE_CLICKED,
    COLLECT_CLICKED,
    HIDDEN_CLICKED,
    VERIFY_CLICKED,
    ERROR_CLICKED,
    SUBMIT_CLICKED,
    PICTURE_CLICKED,
    NET_NOTE_CLICKED,
    GENERAL_MODEL_MISSED,
    ORIGIN_CLICKED
}
