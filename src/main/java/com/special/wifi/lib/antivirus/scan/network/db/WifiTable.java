/*
 * Builds the "wifi" table's schema from the Column enum. columns() lists the names in ordinal
 * order, and createSql joins names and SQL types into one CREATE TABLE statement, so both follow
 * the enum's declaration order.
 */
package com.special.wifi.lib.antivirus.scan.network.db;

/**
 * The table of Wi-Fi networks seen; a column's ordinal is its index in a row.
 */
public class WifiTable {
    public static final String NAME = "wifi";

    public enum Column {
        /** The network's SSID in Android's stored form (quoted text or hex). */
        SSID("TEXT"),
        /** When its speed was last tested, in ms. */
        LAST_SPEED_TEST_TIME("INTEGER");

        final String type;

        Column(String type) {
            this.type = type;
        }
    }

    static String[] columns() {
        Column[] values = Column.values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].name();
        }
        return names;
    }

    static String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + NAME + " (");
        for (Column column : Column.values()) {
            // Yields "CREATE TABLE wifi (SSID TEXT, LAST_SPEED_TEST_TIME INTEGER)". The comma is
            // left off before ordinal 0.
            sql.append(column.ordinal() == 0 ? "" : ", ").append(column.name()).append(' ').append(column.type);
        }
        return sql.append(')').toString();
    }
}
