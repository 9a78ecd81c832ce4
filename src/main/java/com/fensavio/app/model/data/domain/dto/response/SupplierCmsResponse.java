/*
 * Gson model for supplier CMS content: a content type, a heading and an HTML body on top of the
 * base response, compared by value. Only the HTML has a getter.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

public class SupplierCmsResponse extends BaseResponse {

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("heading")
    private String heading;

    @SerializedName("html")
    private String html;

    public String getHtml() {
        return html;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else if (super.equals(o)) {

            SupplierCmsResponse response = (SupplierCmsResponse) o;

            // Nested null-safe checks run over contentType, heading and html; the result becomes
            // true only when all three match, and a null matches only another null.
            if (contentType != null ? !contentType.equals(response.contentType)
                                    : response.contentType != null) {
                result = false;
            } else {
                if (heading != null ? !heading.equals(response.heading) : response
                                              .heading != null) {
                    result = false;
                } else {
                    if (html != null ? !html.equals(response.html) : response.html != null) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
            }

        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This hashes the same fields as equals, with null hashing to 0 and each step scaled by
        // 31.
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (heading != null ? heading.hashCode() : 0);
        result = 31 * result + (html != null ? html.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only this class's fields are printed; the base response fields are left out.
        final StringBuilder sb = new StringBuilder("SupplierCmsResponse{");
        sb.append("contentType='").append(contentType).append('\'');
        sb.append(", heading='").append(heading).append('\'');
        sb.append(", html='").append(html).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
