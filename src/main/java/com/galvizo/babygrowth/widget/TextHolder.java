/*
 * Holds one string whose toString returns that text, or an empty string when the text is null.
 */
package com.galvizo.babygrowth.widget;

/**
 *普通文本holder
 */
public class TextHolder{

    private String text;

    public TextHolder(String text){
        this.text = text;
    }

    /**
     * 输出文本，文本为空时输出空字符串
     * @return 文本信息
     */
    @Override
    public String toString() {
        String string = "";

            if (text != null) {
                string += text;
            }

        return string;
    }

}
