/*
 * Holds one quiz question and formats its text for HTML display. Commas and periods become
 * full-width Chinese punctuation. When an image name is set, an img tag is appended whose source
 * is a TextConstants prefix plus "image/question2/" plus the name. Options are one comma-separated
 * string that is split on demand, and type maps to a fixed label.
 */
package com.dramenix.dragonmap.model.question;

import app.text.TextConstants;

public class BkQuestion {
    private int id;//编号
    private String content;//题目
    private String options;//选项
    private String analyze;//解析
    private String contentImgUrl;//题目图片
    private String analyzeImgUrl;//解析图片
    private int answer;//正确答案
    private int type;//题目类型（1脑筋急转弯，2逻辑推理，3百科常识）

    public String getAnalysisImageWithImage() {
        // Punctuation is converted before the img tag is appended, so the dots in the image name
        // and prefix stay intact. The escaped pattern matches only literal dots.
        String analyze = this.analyze.replaceAll(",", "，").replaceAll("\\.", "。");
        if (analyzeImgUrl == null) {
            return analyze;
        } else {
            StringBuilder sb = new StringBuilder();
            // The analysis puts two line breaks before the image, while the title uses one.
            sb.append(analyze)
                    .append("<br><br>")
                    .append("<img src=\"")
                    .append(TextConstants.decodedFourth)
                    .append("image/question2/")
                    .append(analyzeImgUrl)
                    .append("\"/>");
            return sb.toString();
        }
    }

    public int getAnswer() {
        return answer;
    }

    public String getContent() {
        return content.replaceAll(",", "，").replaceAll("\\.", "。");
    }

    public int getId() {
        return id;
    }

    public String[] getOptions() {
        // Splits on ASCII commas of the raw field, e.g. "a,b,c" gives three options. The field is
        // not punctuation-converted, so those commas survive.
        String[] options = this.options.split(",");
        return options;
    }

    public String getTitleWithImage() {
        if (contentImgUrl == null) {
            return getContent();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(getContent())
                    .append("<br>")
                    .append("<img src=\"")
                    .append(TextConstants.decodedFourth)
                    .append("image/question2/")
                    .append(contentImgUrl)
                    .append("\"/>");
            return sb.toString();
        }
    }

    public int getType() {
        return type;
    }

    public String getTypeStr() {
        switch (type) {
            case 1:
                return "脑筋急转弯";
            case 2:
                return "逻辑推理";
            case 3:
                return "百科常识";
            default:
                // Any type outside 1–3 gives null.
                return null;
        }
    }
}
