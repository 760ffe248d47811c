/*
 * Drives the MemoryTrial MIDlet end to end inside MicroEmulator's headless host. Setup launches it
 * on its own thread and waits for the splash Form and then the game canvas; each test then taps
 * cells or fires commands through the host's DisplayAccess. After each input, settle queues a
 * callSerially marker and blocks until the host runs it, so assertions see what the input did.
 * Game state is read by reflection from the static MemoryCanvas fields cells and moves, so no
 * check depends on what is painted.
 */
import java.lang.reflect.Field;
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.*;

/**
 * Starts MemoryTrial in MicroEmulator's headless host, as the emulator does, and hands it taps and
 * commands through the host. Cells are named (column, row), as cells[x][y] indexes them.
 */
public class MemoryTrialTest {
	private MIDlet midlet;
	private DisplayAccess host;
	private Form splash;
	/** What the host shows once startApp has returned and its screen changes are dispatched. */
	private Object shownOnReturn;

	/**
	 * Bounds every busy-wait loop below, so a screen that never appears fails the test instead of
	 * hanging it.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@Before
	public void start() throws Exception {
		Thread startApp = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
				"--device", "org/microemu/device/large/device.xml", "MemoryTrial"}));
		// Recorded before launch so the loop can tell the new MIDlet from one a previous test left
		// in MIDletBridge.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		startApp.start();
		// the new MIDlet's own Display, once startApp has asked for it
		while (MIDletBridge.getCurrentMIDlet() == before
				|| MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() == null) {
			Thread.sleep(20);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		while (!(host.getCurrent() instanceof Form)) {
			Thread.sleep(20);
		}
		splash = (Form) host.getCurrent();
		// Joining the launcher thread and then settling makes shownOnReturn capture the screen
		// after launch has finished, not a transient one.
		startApp.join();
		settle();
		shownOnReturn = host.getCurrent();
		while (!(host.getCurrent() instanceof MemoryCanvas)) {
			Thread.sleep(20);
		}
	}

	/** Waits until the host has dispatched all that was handed to it before. */
	private void settle() throws InterruptedException {
		// An array so the lambda can set it; it also serves as the lock.
		final boolean[] done = {false};
		host.getDisplay().callSerially(() -> {
			synchronized (done) { done[0] = true; done.notify(); }
		});
		// The flag is rechecked, so a notify that runs before wait is not lost.
		synchronized (done) {
			while (!done[0]) done.wait();
		}
	}

	private void tap(int col, int row) throws InterruptedException {
		// Assumes 30-pixel cells from (19, 21), aiming at each centre: tap(1, 1) presses (64, 66).
		host.pointerPressed(19 + col * 30 + 15, 21 + row * 30 + 15);
		settle();
	}

	private void command(String label) throws InterruptedException {
		for (Enumeration e = host.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
			Command c = ((CommandUI) e.nextElement()).getCommand();
			if (c.getLabel().equals(label)) {
				// Does not settle; callers settle themselves when they need the result.
				host.commandAction(c, host.getCurrent());
				return;
			}
		}
		fail("no command " + label);
	}

	private static Object state(String name) throws Exception {
		Field f = MemoryCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		// The null receiver only works because the fields read here are static.
		return f.get(null);
	}

	private static boolean up(int col, int row) throws Exception {
		// Index 1 of a cell holds its face-up flag, 1 meaning up.
		return ((int[][][]) state("cells"))[col][row][1] == 1;
	}

	private static int moves() throws Exception {
		return ((Integer) state("moves")).intValue();
	}

	private static int facesUp() throws Exception {
		int n = 0;
		for (int col = 0; col < 6; col++) for (int row = 0; row < 6; row++) if (up(col, row)) n++;
		return n;
	}

	@Test
	public void startShowsTheSplashThenTheBoard() throws Exception {
		assertSame(splash, shownOnReturn);
		assertEquals("Memory Trial", splash.getTitle());
		assertTrue(((StringItem) splash.get(0)).getText().startsWith("In TRIAL version, position of images is fixed."));
		Object board = host.getCurrent();
		// Putting the splash back and pressing Ok must build a new canvas, checked by
		// assertNotSame below.
		host.setCurrent(splash);
		settle();
		command("Ok");
		settle();
		assertTrue(host.getCurrent() instanceof MemoryCanvas);
		assertNotSame(board, host.getCurrent());
		((MemoryCanvas) host.getCurrent()).paint(Image.createImage(240, 266).getGraphics());
		assertEquals(0, facesUp());
		assertEquals(0, moves());
		// a pause and a resume keep the game
		board = host.getCurrent();
		tap(0, 0);
		// Pausing with (0, 0) up checks that resuming keeps both the board object and its state.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		settle();
		assertSame(board, host.getCurrent());
		assertTrue(up(0, 0));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		command("Exit");
		while (MIDletBridge.getCurrentMIDlet() == midlet) {
			Thread.sleep(20);
		}
	}

	@Test
	public void aPairStaysUpAndUnlikeCardsTurnBack() throws Exception {
		tap(0, 0);
		tap(1, 1);
		assertTrue(up(0, 0) && up(1, 1));
		assertEquals(1, moves());
		tap(2, 0);
		assertTrue(up(2, 0));
		assertEquals(1, moves());
		// the chosen card again, and below the board: nothing changes
		tap(2, 0);
		// Below the grid, whose six rows end at 21 + 6 * 30 = 201, so no cell is hit.
		host.pointerPressed(100, 230);
		settle();
		assertEquals(3, facesUp());
		assertEquals(1, moves());
		// The third card does not pair with (2, 0), so both turn back and the move count reaches
		// 2.
		tap(0, 3);
		assertFalse(up(2, 0) || up(0, 3));
		assertEquals(2, facesUp());
		assertEquals(2, moves());
	}

	@Test
	public void newGameLeavesNoCardChosen() throws Exception {
		tap(0, 2);
		tap(0, 3);
		tap(5, 0);
		// Issued while (5, 0) is the one chosen card, which must not carry over into the new game.
		command("New Game");
		settle();
		assertEquals(0, facesUp());
		assertEquals(0, moves());
		tap(3, 3);
		assertEquals(1, facesUp());
		assertTrue(up(3, 3));
		// A single card turns up without counting as a move.
		assertEquals(0, moves());
	}
}
