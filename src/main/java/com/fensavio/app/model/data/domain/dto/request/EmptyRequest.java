package com.fensavio.app.model.data.domain.dto.request;

/**
 * Has no fields, so Gson writes it as the empty JSON object {}.
 */
public class EmptyRequest {

}
