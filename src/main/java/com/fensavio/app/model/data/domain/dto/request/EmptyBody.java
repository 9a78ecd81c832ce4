package com.fensavio.app.model.data.domain.dto.request;

/**
 * Has no fields, so Gson writes an instance as the empty object {}.
 */
public class EmptyBody {

}
