// Stand-in for the payments SDK's obfuscated card rules: card type by number prefix (and length
// when strict) and the Luhn checksum. Type codes: 0 = not a card, 1 = Visa, 2 = MasterCard,
// 3 = AmericanExpress, 4 = Discover, 5 = Maestro (the debit kind that the point-of-sale request
// flags).

package e.d.a.a.a.f;

public final class b {
    private static final String[] NAMES = {null, "Visa", "MasterCard", "AmericanExpress", "Discover", "Maestro"};
    /** Allowed lengths per type code, as bit masks (bit n = n digits). */
    private static final int[] LENGTHS = {0, 1 << 13 | 1 << 16 | 1 << 19, 1 << 16, 1 << 15, 0xF << 16, 0xFF << 12};

    private b() {
    }

    /** The card type's name, null when the number is no card. */
    public static String b(String number, boolean strict) {
        return NAMES[a(number, strict)];
    }

    /** The card type's code; strict also requires a length that fits the type. */
    public static int a(String number, boolean strict) {
        if (number == null || !number.matches("\\d{1,19}")) {
            return 0;
        }
        int code = typeOf(number);
        return !strict || (LENGTHS[code] & 1 << number.length()) != 0 ? code : 0;
    }

    /** True when the number passes the Luhn checksum. */
    public static boolean b(String number) {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        for (int i = number.length() - 1, doubled = 0; i >= 0; i--, doubled ^= 1) {
            int digit = (number.charAt(i) - '0') << doubled;
            sum += digit > 9 ? digit - 9 : digit;
        }
        return sum % 10 == 0;
    }

    private static int typeOf(String number) {
        int p2 = prefix(number, 2), p3 = prefix(number, 3), p4 = prefix(number, 4);
        if (number.startsWith("4")) {
            return 1;
        }
        if (p2 >= 51 && p2 <= 55 || p4 >= 2221 && p4 <= 2720) {
            return 2;
        }
        if (p2 == 34 || p2 == 37) {
            return 3;
        }
        if (p4 == 6011 || p3 >= 644 && p3 <= 649 || p2 == 65) {
            return 4;
        }
        if (p4 == 5018 || p4 == 5020 || p4 == 5038 || p4 == 5893 || p4 == 6304 || p4 == 6759
                || p4 >= 6761 && p4 <= 6763) {
            return 5;
        }
        return 0;
    }

    /** The first digits as a number, -1 when the number is shorter. */
    private static int prefix(String number, int digits) {
        return number.length() < digits ? -1 : Integer.parseInt(number.substring(0, digits));
    }
}
