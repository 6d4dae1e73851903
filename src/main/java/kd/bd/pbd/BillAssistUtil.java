package kd.bd.pbd;

/**
 * Helpers for the supplier-user lists: turns a selected list key into the platform user id.
 */
public class BillAssistUtil {

    /**
     * A pur_supuser row is keyed by its platform user's id, so the key only needs converting to Long.
     */
    public static Long convertUserId(Object pk) {
        // Any non-Number key is parsed from its text; null becomes "null" and throws
        // NumberFormatException.
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return Long.valueOf(String.valueOf(pk));
    }
}
