/*
 * Fixed tip amounts of 0, 10, 15 and 20, with reverse lookup by integer through a map filled once
 * during class initialisation.
 */
package com.fensavio.app.model.data.domain;

import java.util.HashMap;
import java.util.Map;

public enum TipAmount {
    TIP_AMOUNT_0(0),
    TIP_AMOUNT_10(10),
    TIP_AMOUNT_15(15),
    TIP_AMOUNT_20(20);

    private static Map<Integer, TipAmount> VALUE_MAP = new HashMap<>();

    static {
        // The amounts are distinct, so no map entry overwrites another.
        for (TipAmount tipAmount : values()) {
            VALUE_MAP.put(tipAmount.amount, tipAmount);
        }
    }

    private int amount;

    TipAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Returns null for any amount that is not a constant, for example fromAmount(5).
     */
    public static TipAmount fromAmount(int amount) {
        return VALUE_MAP.get(amount);
    }
}
