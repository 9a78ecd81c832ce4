package com.fensavio.app.model.data.domain.dto.request;

/**
 * No fields, so an instance is written as the empty JSON object {}.
 */
public class PlaceholderRequest {
}
