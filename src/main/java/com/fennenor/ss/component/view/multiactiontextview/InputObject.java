package com.fennenor.ss.component.view.multiactiontextview;

/**
 * 多段可点击文字中被点击的那一段，由 MultiActionTextviewClickListener.onTextClick 收到。
 */
public class InputObject {
}
