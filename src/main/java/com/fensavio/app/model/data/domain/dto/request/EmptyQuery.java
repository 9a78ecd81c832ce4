package com.fensavio.app.model.data.domain.dto.request;

/**
 * Fieldless class, so an instance serializes to {}.
 */
public class EmptyQuery {

}
