/*
 * Reply type of getCmsContent; the html key is kept as one raw, unparsed markup string.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

/**
 * HTML content of a supplier's terms.
 */
public class CmsContentResponse extends BaseResponse {

    @SerializedName("html")
    private String html;

    public String getHtml() {
        return html;
    }
}
