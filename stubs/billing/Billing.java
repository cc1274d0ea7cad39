// Stand-in for the phone operator's billing service, which cannot be had here. The default
// service always answers unpaid, so no purchase is ever granted; a test may install another.
package billing;

public class Billing {
	public interface Service {
		// true when the purchase of the item was paid
		boolean pay(int item);
	}

	public static Service service = new Service() {
		public boolean pay(int item) {
			return false;
		}
	};
}
