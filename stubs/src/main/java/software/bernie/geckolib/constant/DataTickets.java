// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.constant.DataTickets
package software.bernie.geckolib.constant;

public class DataTickets {
}
