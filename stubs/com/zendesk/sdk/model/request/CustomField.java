// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): CustomField, the value of
// one of the ticket form's custom fields, by field id.
package com.zendesk.sdk.model.request;

public class CustomField {

    private Long id;
    private String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
