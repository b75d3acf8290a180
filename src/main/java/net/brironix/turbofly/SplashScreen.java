/*
 * Shows the splash logo as a state machine advanced by drawFrame. State 2 draws the logo and moves
 * to 1. State 1 resets text and creates the menu and in-game surfaces. State 3 keeps showing the
 * logo until its exit test passes, then reloads the track or loads the menu. In state 0, frames go
 * to the menu or the game according to GLSurface.state. surfaceCreated restarts at state 2 and
 * records the start time. state is static, so every instance shares it.
 */
package net.brironix.turbofly;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.text.Text;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.models.VaisseauFactory;

/**
 * Le splash screen !
 * 
 * 
 */
public class SplashScreen extends Brironix2D3D {

	static int state = 2;
	private Sprite screen;
	int[] textures;

	GLSurface GLSV;
	long iniTime = 0;

	/**
	 * Constructor
	 * 
	 * 
	 * @param useTranslucentBackground
	 *            is the background translucent ?
	 * @param pGLSurface
	 *            GLSurface.
	 */
	public SplashScreen(boolean useTranslucentBackground, GLSurface pGLSurface) {
		GLSV = pGLSurface;
	}

	@Override
	/**
	 * Gère les choses à chanager dans la boucle d'affichage
	 */
	public void drawFrame() {
		if (state == 2) {
			initGL();
			setMatrix2D();
			screen.draw(100, 60);
			state = 1;
		} else if (state == 1) {
			// The state moves to 3 before the surface creation calls, so the next frame proceeds
			// to the logo wait.
			state = 3;
			Text.reInit();
			GLSurface.menu.surfaceCreated();
			GLSurface.inGame.surfaceCreated();
		} else if (state == 3) {
			long time = System.currentTimeMillis();
			initGL();
			setMatrix2D();
			screen.draw(0, 0);
			// The 3750 ms wait from iniTime applies only when COREAN is set and GLSurface.state is
			// 1. Otherwise the splash ends on the first frame in state 3.
			if (time > iniTime + 3750 || !JumpyBall.COREAN || GLSurface.state != 1) {
				state = 0;
				if (!JumpyBall.PC && GLSurface.state == 2) {
					GLSurface.inGame.reLoadTrack();
				}
				// A GLSurface.state of 1 becomes 3, so the next test loads the menu.
				if (GLSurface.state == 1) {
					GLSurface.state = 3;
				}
				if (GLSurface.state == 3 || JumpyBall.PC)
					GLSurface.menu.load();
			}
		} else if (GLSurface.state == 3) {
			GLSurface.menu.drawFrame();
		} else if (GLSurface.state == 2) {
			GLSurface.inGame.drawFrame();
		}
	}

	@Override
	/**
	 * 
	 * @return l'identifiant de l'état singleton.
	 */
	public int getState() {
		return state;
	}

	@Override
	/**
	 * Appelé lors de la création de la surface
	 */
	public void surfaceCreated() {
		super.surfaceCreated();
		VaisseauFactory.heyItsOkayImAlreadyInitializedYeahYeahJustDoNothingItWillBeOkay = false;
		state = 2;
		// Picks the logo image according to COREAN.
		screen = new Sprite(600, 360, (JumpyBall.COREAN) ? "logo320480_2.png" : "sp10242.png");
		iniTime = System.currentTimeMillis();
	}

}
