package game;
import org.junit.Test;
public class Probe extends Harness {
	static ClassLoader first;
	@Test public void a() throws Exception { probe(); }
	@Test public void b() throws Exception { probe(); }
	void probe() throws Exception {
		System.out.println("loader " + midlet.getClass().getClassLoader() + " same=" + (first == midlet.getClass().getClassLoader()) + " state=" + state() + " mode=" + get(type("Story"), "mode"));
		first = midlet.getClass().getClassLoader();
		waitForState(26, 6000);
		System.out.println("mode " + get(type("Story"), "mode"));
		press(-6);
		waitForState(2, 1000);
		System.out.println("mode " + get(type("Story"), "mode") + " threads " + Thread.activeCount());
	}
}
