package com.fensavio.app.model.data.domain.dto.request;

/**
 * Holds no state, so Gson writes any instance as {}.
 */
public class EmptyMarker {

}
