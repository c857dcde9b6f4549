package net.welbero.anshar;

/**
 * Added to wathe's round-end component by EndComponentMixin: an Anshar-only win that, while not
 * NONE, decides the round's winners on its own. Saved as its ordinal under "welbero_win".
 */
public interface WelberoWin {
    WinStatus getWelberoWin();

    void setWelberoWin(WinStatus welberoWin);

    /**
     * The order is saved, so new statuses go at the end. The colour is a formatting name, the
     * winning role's colour from AnsharRoleSpecs.
     */
    enum WinStatus {
        NONE("white"),
        SUBARU("dark_purple"),
        SCP_049("dark_green"),
        WONDER_OF_U("dark_gray"),
        THUNDER("red");

        private final String color;

        WinStatus(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }
}
