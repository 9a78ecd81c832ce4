package com.fensavio.app.model.data.domain.dto.response;

/**
 * A reply with no fields beyond success and error.
 */
public class PlainResponse extends BaseResponse {
}
