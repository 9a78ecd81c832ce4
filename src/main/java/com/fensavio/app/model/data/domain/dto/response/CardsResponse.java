/*
 * Reply type shared by getCards, addCard, removeCard and setDefaultCard, so every card change
 * comes back with the card list and the default id in one shape.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.CardDetails;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cards on the user's account and the id of the default one. Gson fills the list as an ArrayList.
 */
public class CardsResponse extends BaseResponse {

    @SerializedName("cards")
    private List<CardDetails> cards;

    /**
     * An id string, not an index into cards; matching it to a card is left to the reader.
     */
    @SerializedName("default_card")
    private String defaultCard;

    public List<CardDetails> getCards() {
        return cards;
    }

    public String getDefaultCard() {
        return defaultCard;
    }
}
