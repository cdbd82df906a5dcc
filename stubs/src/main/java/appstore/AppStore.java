// Stand-in for the app store's billing service, which is not rebuilt here: every item is unpaid,
// unless a test itself calls setPaid(true).
package appstore;

public class AppStore {
    private static boolean sPaid = false;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static boolean buy(String item) {
        return sPaid;
    }
}
