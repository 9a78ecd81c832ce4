// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): CreateRequest, a support
// request to be made; the one handed back on success carries the id the service gave it.
package com.zendesk.sdk.model.request;

import java.util.List;

public class CreateRequest {

    private String id;
    private String subject;
    private String description;
    private List<String> tags;
    private List<CustomField> customFields;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }
}
