/*
 * Runs a multi-screen game menu as a state machine. The static `state` picks what drawFrame paints
 * and how doTouchUp, doAction, doKeyDown and doBack react. Button labels come from the `menus`
 * table, which is indexed by state; a row index doubles as the value of selectedButon, and 6
 * stands for the bottom-right back or negative button. A touch goes through doTouchDown, which
 * picks a row, then doTouchUp, which steps through arrows or calls doAction; keys reach the same
 * actions through doKeyDown. surfaceCreated must run before any frame is drawn, because it builds
 * the sprites and ship models that drawFrame and setState use.
 */
package net.brironix.turbofly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES10;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.EditText;

import net.brironix.tools.Dialog;
import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.TextureUtil;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.tools.text.Font;
import net.brironix.tools.text.Text;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Vaisseau;
import net.brironix.turbofly.models.VaisseauFactory;
import net.brironix.turboflymulti.R;

public class Menu extends Brironix2D3D {

	/**
	 * Screen ids that index `menus` directly, so each must stay below menus.length; no constant
	 * uses 8 or 9, and their rows only keep the later ids aligned.
	 */
	public static final int MAIN = 1;
	public static final int LEVELS = 2;
	public static final int OPTIONS = 3;
	public static final int VAISSEAUX = 4;
	public static final int CREDITS = 5;
	public static final int SETTINGS = 6;
	public static final int RACETYPE = 7;
	public static final int CAREER = 10;
	public static final int GARAGE = 11;
	public static final int EPREUVE = 12;
	public static final int MESSAGE = 13;
	public static final int SETTINGSSON = 14;
	public static final int SETTINGSCONTROL = 15;
	public static final int MULTI= 16;
	public static final int CREATE= 17;
	public static final int JOIN= 18;

	/**
	 * Sizes the vaisseaux array and bounds ship browsing in doTouchUp and doKeyDown.
	 */
	public static final int nbVaisseaux = 5;

	GLSurface GLSV;

	private Sprite bas;

	private static Sprite imageA;
	private static Sprite imageB;
	private static Sprite bouton;
	private static Sprite haut;
	private Sprite fond;
	private Sprite circuit; // le nom est trompeur il s'agit de l'image illustrative du circuit
	private Sprite lock;
	private Sprite vcap;

	/**
	 * Filled in surfaceCreated in factory index order and indexed by InGame.vaisseau when the
	 * VAISSEAUX screen is drawn.
	 */
	private static Vaisseau[] vaisseaux;

	private static String lScore = null; // numero + texte (ou pas) de la ligne de score

	/**
	 * Taken from GLSurface.inGame on the first touch-up, not when the menu is built.
	 */
	private static InGame game = null;

	/**
	 * Static, so it outlives a surface rebuild; surfaceCreated reapplies it through setState.
	 */
	public static int state = MAIN;
	/**
	 * Slot 0 holds saved progress and slot 1 is derived from it in updateBest.
	 */
	public static int [] nbUnlocked = new int[2];
	private static int bestmin = 0; //still unused
	private static int bestsec = 0; //still unused

	/**
	 * Set by surfaceCreated and loadLevelInfo; while it is true, the LEVELS and CAREER branches of
	 * drawFrame reload the circuit preview texture.
	 */
	boolean doitChargerCircuit = false;

	/**
	 * Grows by twice the frame delta and wraps at 65536.
	 */
	static float animTime = 0;
	/**
	 * 60 on MAIN and 80 on every other screen; doTouchDown reads it to turn a touch y into a row.
	 */
	static int buttonSpacing = 60;
	static int animTimeCopy;

	/**
	 * Used only as the loop counter while the ships are built.
	 */
	static int shipIndex;
	static int j;
	
	/**
	 * Forms part of the best-time keys read in updateBest.
	 */
	public static int levelMode = 1;

	/**
	 * Current message for the MESSAGE screen, set by show and read by drawMessage, doAction and
	 * doBack.
	 */
	private static Dialog dialog;
	
	/**
	 * One row of labels per state id, one entry per button; an empty string hides that button and
	 * makes keyboard navigation skip it. The array is built once at class load, so SETTINGS,
	 * SETTINGSSON and JOIN labels are rewritten later, by majSettingsTexts and by drawFrame. When
	 * KEYONLY is set, the fourth label of LEVELS, VAISSEAUX and CAREER is blank, so that row is
	 * neither drawn nor reachable.
	 */
	private static String [][] menus = new String[][]{ 
		new String[]{/*0*/},
		new String[]{ // MAIN 1
			Messages.getString(R.string.MenuS0),
			Messages.getString(R.string.MenuS1),
			Messages.getString(R.string.multi),
			Messages.getString(R.string.MenuS2),
			Messages.getString(R.string.MenuS3)
		},
		new String[]{"","","",(JumpyBall.KEYONLY ? "" : Messages.getString(R.string.MenuS7))}, // LEVELS 2
		new String[]{}, /*  OPTIONS 3*/
		new String[]{"","","",(JumpyBall.KEYONLY ? "" : Messages.getString(R.string.MenuS11))}, /* VAISSEAUX 4*/
		new String[]{"","","",""}, /* CREDITS 5*/
		new String[]{"","","",""}, /* SETTINGS 6*/
		new String[]{
			Messages.getString(R.string.MenuS20),
			Messages.getString(R.string.MenuS21),
			Messages.getString(R.string.MenuS22),
			""
		}, /* RACETYPE 7*/
		new String[]{"","","",""}, /* 8*/
		new String[]{"","","",""}, /* 9*/
		new String[]{"","","",(JumpyBall.KEYONLY ? "" : Messages.getString(R.string.MenuS35))}, //IN  CAREER 10
		new String[]{"","","",""}, //IN GARAGE 11
		new String[]{"","","",""}, // AVANT EPREUVE 12
		new String[]{"","","",""}, // DIALOG MESSAGE  13
		new String[]{"","","",""}, // SETTINGS SON 14
		new String[]{Messages.getString(R.string.MenuS52),
					 Messages.getString(R.string.MenuS53),
					 Messages.getString(R.string.MenuS54),
					 Messages.getString(R.string.MenuS55)}, // SETTINGS CONTROLES 15
		new String[]{Messages.getString(R.string.create),
					 Messages.getString(R.string.join),
					 Messages.getString(R.string.wifi),
					 Messages.getString(R.string.username)}, // MULTI 16
		new String[]{"","","",Messages.getString(R.string.start)}, //CREATE 17
		new String[]{"","","",""}, //JOIN 18
	};

	/**
	 * -1 means nothing is selected, 0 to 4 are menu rows and 6 is the right-hand back or negative
	 * button.
	 */
	static int selectedButon = 0;

	/**
	 * Falling background sprites; y is a float so that the per-frame motion can be fractional.
	 */
	static int nbCrosses = 40;
	static int[] xCrosses = new int[nbCrosses];
	static float[] yCrosses = new float[nbCrosses];
	private static Sprite[] cross = new Sprite[nbCrosses];

	/**
	 * Does nothing itself; every sprite and model is created in surfaceCreated.
	 */
	public Menu(boolean exclusif) {

		
		
	}
	
	@Override
	public void drawFrame() {

		time();

		// The modulo keeps the value in [0, 65536) however long the menu runs.
		animTime += delta * 2;
		animTime %= 65536;

		GLES10.glClearColor(0f, 0f, 0f, 1);


		initGL();

		setMatrix2D();
			
		// Draws in three passes: the background in 2D, then the crosses under the tilted menu
		// projection, then back to 2D for the title, buttons and text.
		fond.draw(0,0);
		
		if(JumpyBall.dev){
			Text.draw("DEV VERSION - NOT FOR RELEASE", 20, 467, 12, 0);
		}
		
		if(JumpyBall.nyan){
			Text.draw("Da da da da da prrroouhhouhh !!!!!", 400, 455, 16, 0);
		}

		setMatrixMenu();

		// Cross i falls (10 + 6i) * 0.2 units per unit of delta, so cross 0 moves 2·delta and
		// cross 39 moves 48.8·delta. Once past y 300 a cross restarts at -800 with a new x.
		for(int i =0; i < nbCrosses; i++){
			cross[i].draw(xCrosses[i]-400, yCrosses[i]-240);
			yCrosses[i] += (10+i*6)*delta*0.2;
			if(yCrosses[i] > 300){
				// Math.random() is in [0, 1), so x lands in -100 to 599.
				xCrosses[i] = (int)(Math.random()*700)-100;
				yCrosses[i] = -800;
			}

		}

		setMatrix2D();
		
		Text.draw("With Multiplayer Mode", 420, 108, 26, 4);
		
		haut.draw(20,10);

		// Up to five rows at y = 136 + i·buttonSpacing. With spacing 80, row 3 sits at y 376, the
		// same spot drawMessage uses for its positive button, so row 3 doubles as the confirm
		// action on several screens.
		for(int i = 0;i < 5;i++) {
			if(state < menus.length)
				if(i < menus[state].length)
					if(menus[state][i] != null && !menus[state][i].equals(""))
					{
						bouton.draw(44, 136+ i*buttonSpacing);		
						Text.draw(menus[state][i], 48, 163+ i*buttonSpacing, 26, selectedButon == i ? 1 : 0); 
					}
		}
		
		// Drawn at x 451, y 376, inside the right-hand band that doTouchDown maps to index 6.
		if (state != MAIN && state != CREDITS && state != MESSAGE && JumpyBall.blackberry && !JumpyBall.KEYONLY)
		{
			bouton.draw(451, 376);		
			Text.draw("Back", 560, 403, 26, selectedButon == 6 ? 1 : 0); 
		}
		
		if(state == MAIN)
			sprites.drawSprite("bas");
		else if(state==CREATE){
			Text.draw(Messages.getString(R.string.players), 48, 150, 26, 3); 
			// Player names go under the header, 40 pixels apart, in list order.
			int row = 1;
			for(Multiplayer.Player player : Multiplayer.players){
				Text.draw(player.name, 48, 153+ row*40, 26, 4); row++;			
			}
			
			if(mustDo(15, 500)){
				Chord.sayImHere();
			}

		}else if(state==JOIN){
			if(Multiplayer.joined)
				Text.draw(Messages.getString(R.string.waiting), 48, 166, 26, 3);
			else if(Multiplayer.rooms.size() == 0)
				Text.draw(Messages.getString(R.string.searching), 48, 166, 26, 3); 
			else
				Text.draw(Messages.getString(R.string.click), 48, 166, 26, 3);

			// JOIN rows are rebuilt every frame: row 0 stays blank under the status text and rows
			// 1 to 3 take the first three rooms. Later rooms are counted but not shown; with two
			// rooms, for example, only rows 1 and 2 get labels. The row of the joined room is
			// forced to be the selected one each frame.
			for(int b=0;b<4;b++)
				menus[JOIN][b] = "";
			int roomIndex = 0;
			for(Multiplayer.Room room : Multiplayer.rooms){
				if(roomIndex<3){
					menus[JOIN][roomIndex+1] = room.owner.name+"'s game";
					if(Multiplayer.joinedRoom == room)
						selectedButon = roomIndex+1;
				}
				roomIndex++;
			}


			if(mustDo(15, 500)){
				Chord.sayImHere();
			}

		}else if (state==CREDITS){

			Text.draw(Messages.getString(R.string.MenuS58), 48, 140, 22, 3); 

			Text.draw(Messages.getString(R.string.MenuS59), 48, 220, 22, 3); 
			Text.draw(Messages.getString(R.string.MenuS61), 48, 380, 22, 3); 

			Text.draw(JumpyBall.nyan ? "Jeanrealisateur de jeu (et Luc un peu)" : Messages.getString(R.string.MenuS62), 100, 178, 22, 0); 
			Text.draw(Messages.getString(R.string.MenuS63), 300, 218, 22, 0); 
			Text.draw(Messages.getString(R.string.MenuS64), 100, 258, 22, 0); 
			Text.draw(Messages.getString(R.string.MenuS65), 100, 298, 22, 0); 
			Text.draw(Messages.getString(R.string.MenuS66), 100, 338, 22, 0); 
			Text.draw(Messages.getString(R.string.MenuS67), 100, 418, 22, 0); 


			sprites.drawSprite("bas");
		}
		else if(state == CAREER)
		{
			// A texture value of -1 means nothing is loaded yet, so destroy() is skipped the first
			// time.
			if(doitChargerCircuit)
			{
				if(circuit.texture !=-1)
					circuit.destroy();
				// In CAREER a level maps to its track through lvlTrack before the texture is
				// looked up.
				circuit.texture = TextureUtil.loadTexture(Tracks.trackTexture[Tracks.lvlTrack[Tracks.currentLvl]]);
			}

			circuit.draw(127, 190);

			// The left arrow hides on the first level. The right arrow always shows at or past the
			// last unlocked level and otherwise only in frames where milli exceeds 500; it never
			// shows on the last level. The lock shows only on locked levels, in those same frames.
			if(Tracks.currentLvl > 0)
				sprites.drawSprite("left");
			if((milli> 500 || Tracks.currentLvl>= Tracks.nbUnlocked-1) && Tracks.currentLvl <  Tracks.nbLvls-1)
				sprites.drawSprite("right");
			if(Tracks.currentLvl >= Tracks.nbUnlocked && milli > 500 )
				sprites.drawSprite("lock");

			int tX = 450;

			Text.draw((Tracks.currentLvl+1)+".", 48, 150, 24, 1); 
			Text.draw(Tracks.trackNames[Tracks.lvlTrack[Tracks.currentLvl]], 120, 150, 24, 3); 

			Text.draw(Messages.getString(R.string.MenuS74), tX, 290, 24, 1); 
			Text.draw(lScore, tX, 330, 24, 3); 


			// The level type picks the description; for type 1 the target score is multiplied by
			// 10 before it is shown.
			if(Tracks.lvlType[Tracks.currentLvl] == 0)
			{
				Text.draw(Messages.getString(R.string.MenuS75), tX, 160, 24, 1); 
				Text.draw(Messages.getString(R.string.MenuS76), tX, 200, 20, 3); 
				Text.draw(Messages.getString(R.string.MenuS77, Tracks.lvlScore[Tracks.currentLvl]), tX, 230, 20, 3); 
			}
			else if(Tracks.lvlType[Tracks.currentLvl] == 1)
			{
				Text.draw(Messages.getString(R.string.MenuS79), tX, 160, 24, 1); 
				Text.draw(Messages.getString(R.string.MenuS80), tX, 200, 20, 3); 
				Text.draw(Messages.getString(R.string.MenuS81, Tracks.lvlScore[Tracks.currentLvl]*10), tX, 230, 18, 3); 
			}
			else if(Tracks.lvlType[Tracks.currentLvl] == 2)
			{
				Text.draw(Messages.getString(R.string.MenuS85), tX, 160, 24, 1); 
				Text.draw(Messages.getString(R.string.MenuS86), tX, 200, 20, 3); 


				Text.draw(Messages.getString(R.string.MenuS4, Tracks.lvlScore[Tracks.currentLvl]), tX, 230, 20, 3); 
			}
		}
		else if(state == VAISSEAUX)
		{
			// Depth testing is on only while the ship is drawn under the fixed preview camera,
			// then turned off again for the 2D overlay.
			GLES10.glEnable(GLES10.GL_DEPTH_TEST);
			setMatrix3D();
			vaisseaux[InGame.vaisseau].angleX = 230;
			vaisseaux[InGame.vaisseau].angleY = 30;
			vaisseaux[InGame.vaisseau].angleZ = 0;
			vaisseaux[InGame.vaisseau].draw();

			GLES10.glDisable(GLES10.GL_DEPTH_TEST);
			setMatrix2D();
			if(InGame.vaisseau > 0)
				sprites.drawSprite("left");
			if((milli> 500 || InGame.vaisseau>= Tracks.nbShipUnlocked-1) && InGame.vaisseau <  nbVaisseaux-1)
				sprites.drawSprite("right");
			if(InGame.vaisseau >= Tracks.nbShipUnlocked && milli > 500 )
				sprites.drawSprite("lock");

			// Three stat bars stacked Espace pixels apart, each label followed by a bar hL - 5
			// pixels lower.
			int Espace = 90;
			int oY = 138;
			if(JumpyBall.blackberry){
				Espace = 80;	
				oY = 130;
			}

			int oX = 450;
			int hL = 35;
			if(JumpyBall.blackberry){
				hL = 40;
			}

			Text.draw(Messages.getString(R.string.MenuS94), oX, oY + 0*Espace, 24, 3);
			vcap.draw(oX, oY + 0*Espace + hL-5);
			// Each segment is 8 pixels wide, and the loop compares an int with a float product;
			// for example params[3] = 2.1 gives 31.5, so 32 extra segments are drawn. The other
			// bars scale params[4] by 160 and params[1] by 100.
			for(int i = 0; i < vaisseaux[InGame.vaisseau].params[3]*15; i++)
				vcap.drawAgain(oX+i*8, oY + 0*Espace + hL-5);



			Text.draw(Messages.getString(R.string.MenuS95), oX, oY + 1*Espace, 24, 3);
			vcap.draw(oX, oY + 1*Espace + hL-5);
			for(int i = 0; i < vaisseaux[InGame.vaisseau].params[4]*160; i++)
				vcap.drawAgain(oX+i*8, oY + 1*Espace + hL-5);


			Text.draw(Messages.getString(R.string.MenuS96), oX, oY + 2*Espace, 24, 3);
			vcap.draw(oX, oY + 2*Espace + hL-5);
			for(int i = 0; i < vaisseaux[InGame.vaisseau].params[1]*100; i++)
				vcap.drawAgain(oX+i*8, oY + 2*Espace + hL-5);

		}
		else if(state == LEVELS)
		{
			// Same as the CAREER branch, except that the track index is used directly.
			if(doitChargerCircuit)
			{
				if(circuit.texture !=-1)
					circuit.destroy();
				circuit.texture = TextureUtil.loadTexture(Tracks.trackTexture[Tracks.currentTrack]);
			}

			circuit.draw(127, 190);

			if(Tracks.currentTrack > 0)
				sprites.drawSprite("left");
			if((milli> 500 || Tracks.currentTrack>= Tracks.nbTrackUnlocked-1) && Tracks.currentTrack <  Tracks.nbTracks-1)
				sprites.drawSprite("right");
			if(Tracks.currentTrack >= Tracks.nbTrackUnlocked && milli > 500 )
				sprites.drawSprite("lock");

			int tX = 450;

			Text.draw((Tracks.currentTrack+1)+".", 48, 150, 24, 1); 
			Text.draw(Tracks.trackNames[Tracks.currentTrack], 120, 150, 24, 3); 

			Text.draw(Messages.getString(R.string.MenuS104), tX, 290, 24, 1); 
			Text.draw(lScore, tX, 330, 24, 3); 

			// The race mode chosen on RACETYPE picks which description is shown.
			if(Tracks.currentMode == 0){
				Text.draw(Messages.getString(R.string.MenuS105), tX, 160, 24, 1); 
				Text.draw(Messages.getString(R.string.MenuS106), tX, 200, 20, 3); 
				Text.draw(Messages.getString(R.string.MenuS107), tX, 230, 20, 3); 
			}
			else if(Tracks.currentMode == 1)
			{
				Text.draw(Messages.getString(R.string.MenuS108), tX, 160, 24, 1); 
				Text.draw(Messages.getString(R.string.MenuS109), tX, 200, 20, 3); 
				Text.draw(Messages.getString(R.string.MenuS110), tX, 230, 18, 3); 
			}
			else if(Tracks.currentMode == 2)
			{
				Text.draw(Messages.getString(R.string.MenuS114), tX, 160, 24, 1); 
				Text.draw(Messages.getString(R.string.MenuS115), tX, 200, 20, 3); 

				Text.draw(Messages.getString(R.string.MenuS118), tX, 230, 20, 3); 
			}
		}
		else if (state==MESSAGE){
			drawMessage(); 
		}
	}

	@Override
	public int getState() {
		return state;
	}

	/**
	 * Slot 1 is min((progress + 1) / 3, 5); progress 7 gives 8 / 3 = 2, and 14 or more gives 5.
	 * The best-time keys join levelMode and circuitId, for example "best1min3", and default to 99.
	 */
	public void updateBest() {
		nbUnlocked[0] = BrironixTools.getIntValue("prog1", 1);
		nbUnlocked[1] = Math.min((nbUnlocked[0]+1)/3,5);
		bestmin = BrironixTools.getIntValue("best"+levelMode+"min"+InGame.circuitId, 99);
		bestsec = BrironixTools.getIntValue("best"+levelMode+"sec"+InGame.circuitId, 99);
	}


	@Override
	public void surfaceCreated() {

		if(!(Text.initDone)){
			Font mainFont;

			if(JumpyBall.COREAN)
				mainFont = new Font("font0.ttf");
			else
				mainFont = new Font("font0.ttf");

			Font altFont;

			if(JumpyBall.COREAN)
				altFont = new Font("font0.ttf");
			else
				altFont = new Font("font0.ttf");
			Text.init(mainFont, altFont);
		}

		vcap = new Sprite(8,32, "vcap.png", true);

		fond = new Sprite(800, 480, "fond.jpg");
		imageA = new Sprite(64, 64, "ba.png");
		imageB = new Sprite(64, 64, "bb.png");

		haut = new Sprite(800, 116, "menu.png", true);
		bouton = new Sprite(305, 64, "bouton.png", true);

		sprites.put("fond", fond);
		sprites.put("top", haut);
		sprites.handleAnim(haut);
		// Sprites created here are registered by name, and drawFrame draws them with drawSprite.
		sprites.create("bas", "byosaris.png", 496, 400, 256, 32, true, true);
		
		sprites.create("right", "right.png", 370, 202, 64, 64, true, true);
		sprites.create("left", "left.png", 70, 202, 64, 64, true, true);
		sprites.create("lock", "lock.png", 203, 210, 96, 96, true, true);
		
		lock = sprites.get("lock");
		bas = sprites.get("bas");

		haut.state = 1;

		// The texture is then marked -1 so that the first reload in drawFrame skips destroy().
		circuit = new Sprite(220, 140, Tracks.trackTexture[Tracks.lvlTrack[0]], true);
		circuit.texture = -1;

		doitChargerCircuit = true;
		// Only the first two crosses load textures; cross i then reuses the texture of cross i % 2
		// at size (i + 10) by (i·8 + 40), so cross 39 is 49 by 352.
		cross[0] = new Sprite(10, 40, "cross.png", true);
		cross[1] = new Sprite(11, 48, "cross2.png", true);
		for(int i =2; i < nbCrosses; i++)
			cross[i]  = new Sprite(i+10, i*8+40, cross[i%2].texture, true);

		for(int i =0; i < nbCrosses; i++){
			// The starting y values lie in -800 to 199, so the crosses start staggered rather than
			// falling in one wave.
			xCrosses[i] = (int)(Math.random()*700)-100;
			yCrosses[i] = (int)(Math.random()*1000)-800;
		}

		// Forcing state to MAIN first makes setState see a change when the saved state differs, so
		// haut.state and the SETTINGSCONTROL preselection are reapplied. This must run after haut
		// is created, because setState touches it.
		int olds = state;
		state = MAIN;
		setState(olds);

		// Ships are built only after loadShips, and vaisseaux[k] is factory ship k, which
		// InGame.vaisseau indexes.
		vaisseaux = new Vaisseau[nbVaisseaux];

		VaisseauFactory.loadShips();

		for(shipIndex = 0; shipIndex < nbVaisseaux; shipIndex++)
		{
			vaisseaux[shipIndex] = VaisseauFactory.makeShip(shipIndex);
		}

	}


	/**
	 * Maps a touch to a selection that doTouchUp then acts on. In the left column the row is (y -
	 * 134) / 80, or / 64 when the spacing is 60, so y = 300 at spacing 80 gives row 2. The
	 * lower-right band gives 6, and anything else leaves -1, which most doAction branches ignore.
	 */
	public void doTouchDown(float x, float y, Context context) {

		selectedButon = -1;

		if(x < 512 && y > 134 && y < 454){								
			selectedButon = (int)((y-134)/(buttonSpacing == 80 ? 80.0 : 64.0));			
		}
		if(x > 512 && y > 374 && y < 454){								
			selectedButon = 6;			
		}

	}
	
	/**
	 * Rewrites SETTINGS and SETTINGSSON labels to match the current toggles. setState calls it
	 * when it enters either screen, and doAction calls it after each toggle. With KEYONLY set,
	 * some labels are then blanked, which hides those rows.
	 */
	public static void majSettingsTexts(){
		menus[SETTINGS][0] = Messages.getString(R.string.MenuS134);
		
		menus[SETTINGS][2] = Messages.getString(R.string.MenuS135);
		
		if(InGame.cockpitView)
			menus[SETTINGS][1] = Messages.getString(R.string.MenuS136);
		else				
			menus[SETTINGS][1] = Messages.getString(R.string.MenuS137);	
		
		if(RokonAudio.singleton.isMuted())
			menus[SETTINGSSON][0] = Messages.getString(R.string.MenuS138);
		else				
			menus[SETTINGSSON][0] = Messages.getString(R.string.MenuS139);
		
		if(RokonMusic.musicOn)
			menus[SETTINGSSON][1] = Messages.getString(R.string.MenuS140);
		else				
			menus[SETTINGSSON][1] = Messages.getString(R.string.MenuS141);
		
		if(BrironixTools.vibrate)
			menus[SETTINGSSON][2] = Messages.getString(R.string.MenuS142);
		else				
			menus[SETTINGSSON][2] = Messages.getString(R.string.MenuS143);
			
		if(LOW_END_DEVICE)
			menus[SETTINGS][3] = Messages.getString(R.string.MenuS144);
		else				
			menus[SETTINGS][3] = Messages.getString(R.string.MenuS145);	
		
		if(JumpyBall.KEYONLY){
			menus[SETTINGS][0] = "Sound";
			menus[SETTINGS][2] = "";
			menus[SETTINGS][3] = "";
			
			menus[SETTINGSSON][2] = "";
		}
		
	}

	/**
	 * On the arrow screens, touches in the left band (x < 180) or the right band (270 to 530),
	 * with y between 170 and 305, step the selection; other touches go to doAction. Each branch
	 * returns so that doAction does not run a second time through the final call after it has
	 * changed the state.
	 */
	public void doTouchUp(float x, float y, Context context) {		  
		if(game == null)
			game = GLSurface.inGame;
		
		if(state == LEVELS)
		{	
			if(x < 180  && y > 170 && y < 305 && Tracks.currentTrack > 0){		
				loadLevelInfo(Tracks.currentTrack -1);
			}
			else if(x > 270 && x < 530  && y > 170 && y < 305 && Tracks.currentTrack < Tracks.nbTracks-1){		
				loadLevelInfo(Tracks.currentTrack +1);
			}
			else{
				doAction(context);
			}
			return;
		}
		// the bottom-right corner of the main and credits screens opens the website
		if(state == MAIN || (state == CREDITS && x > 416 && y > 352))
		{	
			// On MAIN, touches outside this corner act on the selected row; on CREDITS, touches
			// outside it fall through to the final doAction, which returns to MAIN.
			if(x > 416 && y > 352){		
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example"));
				// Music is paused before control leaves for the browser.
				RokonMusic.onPause();
				context.startActivity(browserIntent);
			}
			else{
				doAction(context);
			}
			return;
		}
		if(state == VAISSEAUX)
		{	
			// Ships are stepped without checking locks; the lock is enforced when the choice is
			// confirmed in doAction.
			if(x < 180  && y > 170 && y < 305 && InGame.vaisseau > 0){		
				InGame.vaisseau--;
			}
			else if(x > 270 && x < 530  && y > 170 && y < 305 && InGame.vaisseau < nbVaisseaux-1){		
				InGame.vaisseau++;
			}
			else{
				doAction(context);
			}
			return;
		}
		if(state == CAREER)
		{	
			if(x < 180  && y > 170 && y < 305 && Tracks.currentLvl > 0){	
				loadLevelInfo(Tracks.currentLvl-1);
			}
			else if(x > 270 && x < 530  && y > 170 && y < 305 && Tracks.currentLvl < Tracks.nbLvls-1){		
				loadLevelInfo(Tracks.currentLvl +1);
			}
			else{
				doAction(context);
			}
			return;
		}

		doAction(context);
	}

	/**
	 * Acts on selectedButon for the current screen. The back check at the end runs after every
	 * branch, and since setState resets selectedButon, a branch that switched screens never also
	 * triggers doBack.
	 */
	public  void doAction(Context context)
	{
		if (state==MESSAGE){
			// Row 3 matches where drawMessage puts the positive button.
			if (selectedButon == 3){
				setState(dialog.positiveState);
			}
		}
		else if(state == SETTINGS){
			if(selectedButon == 2)
				setState(SETTINGSCONTROL);
			else if(selectedButon == 0)
				setState(SETTINGSSON);
			else if(selectedButon == 1){
				InGame.cockpitView = !InGame.cockpitView;				
				
				BrironixTools.setValue("cockpitView", InGame.cockpitView);
			}
			else if(selectedButon == 3){
				// Flips the low-end flag and saves it under "lowEnd".
				if(LOW_END_DEVICE)
					LOW_END_DEVICE = false;
				else
					LOW_END_DEVICE = true;
				BrironixTools.setValue("lowEnd", LOW_END_DEVICE);
			}
			majSettingsTexts(); 


		}
		else if(state == MULTI){
			// Row 0 leads to ship selection and then LEVELS, which opens CREATE; row 1 starts the
			// room search; row 2 opens the system Wi-Fi picker; row 3 asks for a username.
			if(selectedButon == 0)
				setState(VAISSEAUX);	
			else if(selectedButon == 1){
				setState(JOIN);	
				Multiplayer.findGame();
			}else if(selectedButon == 2){
				JumpyBall.instance.startActivity(
					    new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
			}else if(selectedButon == 3){
				chooseUsername();
			}
		}
		else if(state == CREATE){
			if(selectedButon == 3){
				// At least two players are required; otherwise a message appears whose button
				// returns to CREATE.
				if(InGame.nbPlayers<2)
					show(new Dialog().setMessage(Messages.getString(R.string.need))
							.setNegativeButton(Messages.getString(R.string.MenuS159), state));
				else{
					Multiplayer.startGame();
					Tracks.currentBaseship = InGame.vaisseau;				
					Tracks.currentLvlSpeed = 1.05;
					InGame.circuitId = Tracks.trackEnv[Tracks.currentTrack];
					launchGame(Tracks.currentMode);
				}
			}
		}
		else if(state == JOIN){
			// Row b maps to rooms.get(b - 1), matching the labels drawFrame puts on rows 1 to 3.
			if(selectedButon >0 && selectedButon < 4 && selectedButon-1 < Multiplayer.rooms.size()){
				Multiplayer.joinGame(Multiplayer.rooms.get(selectedButon-1));
			}
		}
		else if (state==SETTINGSSON){
			if(selectedButon == 2){
				
				BrironixTools.vibrate = !BrironixTools.vibrate;
				
				BrironixTools.setValue("vibrate", BrironixTools.vibrate);
			}
			else if(selectedButon == 0){
				
				if(RokonAudio.singleton.isMuted())
					RokonAudio.singleton.unmute();
				else
					RokonAudio.singleton.mute();
				
				// Saves the new state after the toggle, so the stored value matches isMuted().
				BrironixTools.setValue("soundOn", !RokonAudio.singleton.isMuted());
			}
			else if(selectedButon == 1){				
				
				if(RokonMusic.musicOn){
					RokonMusic.musicOn = false;
					RokonMusic.stop();
				}
				else{
					RokonMusic.musicOn = true;
					RokonMusic.play("menu.MP3",true);
				}
				
				BrironixTools.setValue("musicOn", RokonMusic.musicOn);
			}
			majSettingsTexts(); 
			
		}
		else if(state == MAIN)
		{
			// Row 4 leads to credits, row 3 to settings, row 1 to race-type choice with mode 1,
			// row 2 to multiplayer, and row 0 to CAREER with mode 0.
			if(selectedButon == 4){
				setState(CREDITS);	
				// When essai is set, a dialog also appears; its positive button opens
				// JumpyBall.fullURL and then exits.
				if(JumpyBall.essai){
					final Activity me = (Activity) context;
					new AlertDialog.Builder(context)
					.setMessage(Messages.getString(R.string.MenuS153)+
							Messages.getString(R.string.MenuS154))
							.setNegativeButton(Messages.getString(R.string.MenuS155), null)
							.setPositiveButton(Messages.getString(R.string.MenuS156), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(JumpyBall.fullURL));
									me.startActivity(browserIntent);	
									BrironixTools.exit();
								}
							})
							.show();	
				}
			}
			else if(selectedButon == 3)
				setState(SETTINGS);	
			else if(selectedButon == 1){
				Tracks.mode = 1;
				InGame.multi = false;
				if(JumpyBall.essai)
				{
					show(new Dialog().setMessage(Messages.getString(R.string.MenuS158))
					.setNegativeButton(Messages.getString(R.string.MenuS159), state));
				}
				else{
					setState(RACETYPE);
				}
			}
			else if(selectedButon == 2){
				InGame.multi = true;
				Tracks.mode = 1;
				Tracks.currentMode = 0;
				// "noname" is the default when no username is stored, so the first multiplayer
				// entry always prompts for one.
				if(BrironixTools.getStringValue("username", "noname").equals("noname"))
					chooseUsername();
				else
					setState(MULTI);
			}
			else if(selectedButon == 0)
			{
				Tracks.mode = 0;
				InGame.multi = false;
				// Starts on the last unlocked level, capped at the last level; with 4 unlocked and
				// 10 levels, level index 3 is chosen.
				Tracks.currentLvl = Math.min(Tracks.nbUnlocked-1, Tracks.nbLvls-1);
				loadLevelInfo(Tracks.currentLvl);
				setState(CAREER);
			}
		}
		else if(state == RACETYPE)
		{
			// Rows 0 to 2 become the race mode directly.
			if(selectedButon >= 0 && selectedButon < 3){
				Tracks.currentMode = selectedButon;
				setState(VAISSEAUX);	
			}	

		}
		else if(state == CREDITS)
		{
			setState(MAIN);
		}
		else if(state == CAREER)
		{
			if(selectedButon == 3){				
				// Locked levels show a message; otherwise the level's base ship is preselected
				// before the ship screen opens.
				if(Tracks.currentLvl>= Tracks.nbUnlocked){
					show(new Dialog().setMessage(Messages.getString(R.string.MenuS162))
							.setNegativeButton(Messages.getString(R.string.MenuS163), state));
				}
				else{
					InGame.vaisseau = Tracks.lvlBaseship[Tracks.currentLvl];
					setState(VAISSEAUX);
				}
			}
		}
		else if(state == VAISSEAUX)
		{
			if(selectedButon == 3){			
				// Locked ships are refused. Mode 1, with or without multi, goes on to LEVELS,
				// while mode 0 copies the whole level setup into Tracks and launches at once.
				if(InGame.vaisseau>= Tracks.nbShipUnlocked){
					show(new Dialog().setMessage(Messages.getString(R.string.MenuS160))
							.setNegativeButton(Messages.getString(R.string.MenuS163), state));
				}
				else if(Tracks.mode==1 && InGame.multi){
					loadLevelInfo(Tracks.currentTrack);
					setState(LEVELS);	
				}
				else if(Tracks.mode==1){
					loadLevelInfo(Tracks.currentTrack);
					setState(LEVELS);
				}
				else if(Tracks.mode==0){
					Tracks.currentMode = Tracks.lvlType[Tracks.currentLvl];				
					Tracks.currentTrack = Tracks.lvlTrack[Tracks.currentLvl];				
					Tracks.currentBaseship = Tracks.lvlBaseship[Tracks.currentLvl];				
					Tracks.currentLvlSpeed = Tracks.lvlSpeed[Tracks.currentLvl];
					InGame.circuitId = Tracks.trackEnv[Tracks.lvlTrack[Tracks.currentLvl]];
					launchGame(Tracks.currentMode);
				}
			}
		}
		else if(state == LEVELS)
		{
			if(selectedButon == 3){	
				// Locked tracks show a message. Multiplayer sets up the race and opens a room on
				// CREATE; single player launches at once at speed 1.05.
				if(Tracks.currentTrack>= Tracks.nbTrackUnlocked){
					show(new Dialog().setMessage(Messages.getString(R.string.MenuS164))
							.setNegativeButton(Messages.getString(R.string.MenuS165), state));
				}
				else if(InGame.multi){
					Tracks.currentBaseship = InGame.vaisseau;				
					Tracks.currentLvlSpeed = 1.05;
					InGame.circuitId = Tracks.trackEnv[Tracks.currentTrack];	

					setState(CREATE);
					Multiplayer.create();
					
				}
				else{
					Tracks.currentBaseship = InGame.vaisseau;				
					Tracks.currentLvlSpeed = 1.05;
					InGame.circuitId = Tracks.trackEnv[Tracks.currentTrack];
					launchGame(Tracks.currentMode);
				}
			}
		}else if(state == SETTINGSCONTROL){
			if(selectedButon >= 0 && selectedButon < 4){
				
				// Row-to-mode mapping 0→0, 1→-1, 2→1, 3→2; setState applies the reverse mapping to
				// preselect the row.
				if(selectedButon == 0)
					InGame.controlMode = 0;
				else if(selectedButon == 1)
					InGame.controlMode = -1;
				else if(selectedButon == 2)
					InGame.controlMode = 1;
				else if(selectedButon == 3)
					InGame.controlMode = 2;
						
				
				BrironixTools.setValue("controlMode2", InGame.controlMode);
				setState(SETTINGS);	
			}	

		}
		if(selectedButon == 6) doBack();
	}

	/**
	 * Returns true when the key was handled. Because && binds tighter than ||, the back and
	 * confirm branches ignore KEYONLY for the digit and gamepad keys, which work either way.
	 */
	public boolean doKeyDown(int keyCode,KeyEvent msg, Context context){
		if(keyCode==KeyEvent.KEYCODE_MENU && !JumpyBall.KEYONLY) {
			new AlertDialog.Builder(context)
			.setMessage(Messages.getString(R.string.GLSurfaceViewS0))
			.setNegativeButton(Messages.getString(R.string.GLSurfaceViewS1), null)
			.setPositiveButton(Messages.getString(R.string.GLSurfaceViewS2), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					BrironixTools.exit(1000);
				}
			})
			.show();
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_BACK && !JumpyBall.KEYONLY || keyCode==KeyEvent.KEYCODE_2
				|| keyCode==KeyEvent.KEYCODE_BUTTON_2 || keyCode==KeyEvent.KEYCODE_BUTTON_B){
			doBack();
			return true;
			
		}else if(!JumpyBall.KEYONLY && (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || keyCode == KeyEvent.KEYCODE_1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_1 || keyCode == KeyEvent.KEYCODE_BUTTON_A)
		{
			// These screens put their confirm action on row 3, so confirm keys act as if that row
			// were chosen.
			if(state == CAREER || state == VAISSEAUX || state == LEVELS || state == MESSAGE)
				selectedButon = 3;
			
			doAction(context);
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_J){
			int n = menus[state].length;
			int max = n;
			if(selectedButon != -1)
				max = selectedButon;
			// The last non-empty row visited wins, so this picks the nearest visible row above the
			// current one. It wraps to the last row from row 0 or from no selection. For example, from
			// row 2 it visits rows 3, 0, 1 and ends on 1 if that row is visible.
			for(int i = -1; i < max; i++){
				int b = ((i+n)%n);
				if(state < menus.length)
					if(b < menus[state].length)
						if(menus[state][b] != null && !menus[state][b].equals(""))
							selectedButon = b;
			}
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN||keyCode==KeyEvent.KEYCODE_L){
			int n = menus[state].length;
			int min = -1;
			if(selectedButon != 6)
				min = selectedButon;
			// Visits rows 0, 3, 2, … down to min+1, and the last visible one wins, so this moves
			// to the next visible row below. From the last row it wraps to row 0; from the back button
			// (6) it behaves as if nothing were selected.
			for(int i = n; i > min; i--){
				int b = ((i+n)%n);
				if(state < menus.length)
					if(b < menus[state].length)
						if(menus[state][b] != null && !menus[state][b].equals(""))
							selectedButon = b;
			}
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT||keyCode==KeyEvent.KEYCODE_A||keyCode==KeyEvent.KEYCODE_Q
				||keyCode==KeyEvent.KEYCODE_I){
			// Mirrors the arrow bands of doTouchUp, with the same bounds checks.
			if(state == LEVELS && Tracks.currentTrack > 0)
				loadLevelInfo(Tracks.currentTrack-1);
			else if(state == VAISSEAUX && InGame.vaisseau > 0)
				InGame.vaisseau--;
			else if(state == CAREER && Tracks.currentLvl > 0)
				loadLevelInfo(Tracks.currentLvl-1);
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT||keyCode==KeyEvent.KEYCODE_P||keyCode==KeyEvent.KEYCODE_D
				||keyCode==KeyEvent.KEYCODE_Z||keyCode==KeyEvent.KEYCODE_W||keyCode==KeyEvent.KEYCODE_K){
			if(state == LEVELS && Tracks.currentTrack < Tracks.nbTracks-1)
				loadLevelInfo(Tracks.currentTrack+1);
			else if(state == VAISSEAUX && InGame.vaisseau < nbVaisseaux-1)
				InGame.vaisseau++;
			else if(state == CAREER && Tracks.currentLvl < Tracks.nbLvls-1)
				loadLevelInfo(Tracks.currentLvl+1);
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_ENTER){
			
			return true;
		}
		return false;
	}
	/**
	 * Static, so it uses JumpyBall.instance as its context. A trimmed, non-empty name is saved
	 * under "username" and opens MULTI; a blank name reopens the prompt, and Cancel returns to
	 * MAIN.
	 */
	public static void chooseUsername(){
		AlertDialog.Builder alert = new AlertDialog.Builder(JumpyBall.instance);

		alert.setTitle("Username");
		alert.setMessage("The multiplayer mode uses Samsung Chord to let you connect to nearby devices using Wi-Fi on a local network or using Wi-Fi Direct.\n"+
				"\n Please enter a username:");

		// Set an EditText view to get user input 
		final EditText input = new EditText(JumpyBall.instance);
		input.setSingleLine(true);
		InputFilter[] filterArray = new InputFilter[1];
		// Caps the typed name at 16 characters.
		filterArray[0] = new InputFilter.LengthFilter(16);
		input.setFilters(filterArray);

		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(!input.getText().toString().trim().equals("")){
					BrironixTools.setValue("username", input.getText().toString().trim());
					setState(MULTI);
				}
				else
					chooseUsername();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				setState(MAIN);
			}
		});

		alert.show();
	}
	/**
	 * Starts a race only by setting InGame.state, InGame.mode and GLSurface.state after stopping
	 * the music; the switch itself is done by the code that reads those fields.
	 */
	public static void launchGame(int aMode){
		RokonMusic.stop();
		InGame.state = 4;
		InGame.mode = aMode;
		GLSurface.state = 2;

	}

	/**
	 * Always resets spacing and selection: -1, or row 0 under KEYONLY so that the keys have a
	 * starting point. Settings labels are refreshed even when the state does not change. Only a
	 * real change resets the title sprite state and preselects the current control mode. haut must
	 * already exist, so this needs surfaceCreated to have run.
	 */
	public static void setState(int newState)
	{
		buttonSpacing = 80;
		selectedButon = -1;
		if(JumpyBall.KEYONLY)
			selectedButon = 0;

		if(newState == SETTINGS || newState == SETTINGSSON)
			majSettingsTexts();

		if(newState == MAIN)
			buttonSpacing = 60;

		if(newState != state)
		{	haut.state = 1;
		state = newState;
		if(state == SETTINGSCONTROL)
		{
			if(InGame.controlMode==0)
				selectedButon = 0;
			else if(InGame.controlMode==-1)
				selectedButon = 1;
			else if(InGame.controlMode==1)
				selectedButon = 2;
			else
				selectedButon = 3;
		}
		}
	}

	@Override
	public void setMatrix3D(){
		super.setMatrix3D();
		GLES10.glTranslatex(0, -16384*10, -16384*8);
		GLES10.glRotatef(-170, 1, 0, 0);
		GLES10.glTranslatex(-101580, -111411, 72089);
	}
	
	/**
	 * Tilted projection for the falling crosses; offsets come from InGame's anglePC and movePC
	 * fields. When the PC flag is set, the values in use are written to JumpyBall.sysout1 and
	 * sysout3. The 0.01 scale lets pixel-sized sprite coordinates, centred by the -400 and -240
	 * offsets in drawFrame, fit in world units.
	 */
	public void setMatrixMenu(){
		super.setMatrix3D();
		GLES10.glRotatef(InGame.anglePCX-50, 1, 0, 0);
		GLES10.glRotatef(-169+InGame.anglePCY, 0, 1, 0);
		GLES10.glRotatef(InGame.anglePCZ-128, 0, 0, 1);
		GLES10.glTranslatef(InGame.movePCX, InGame.movePCY, 0.8f+InGame.movePCZ);
		
		if(JumpyBall.PC){
			JumpyBall.sysout1 = " : "+(InGame.anglePCX-50)+" : "+(-169+InGame.anglePCY)+" : "+(InGame.anglePCZ-128);
			JumpyBall.sysout3 = " : "+InGame.movePCX+" : "+InGame.movePCY+" : "+(0.8f+InGame.movePCZ);
		}
		
		GLES10.glScalef(0.01f, 0.01f, 0.01f);
	}

	public void doBack()
	{
		// A message closes to its negative state, MAIN exits, and the multiplayer screens cancel
		// their search or room before returning to MULTI. VAISSEAUX goes back to where it was
		// entered from, judged by multi and mode: MULTI, MAIN or CAREER. Any other screen returns
		// to MAIN.
		if (state==MESSAGE){
			setState(dialog.negativeState);
		}
		else if(state == MAIN)
		{
			BrironixTools.exit(1000);	
		}
		else if(state == LEVELS)
		{
			setState(VAISSEAUX);	
		}
		else if(state == VAISSEAUX)
		{
			if(InGame.multi)
				setState(MULTI);	
			else if(Tracks.mode == 1)
				setState(MAIN);	
			else if(Tracks.mode == 0)
				setState(CAREER);	
		}
		else if(state == RACETYPE)
		{
			setState(MAIN);	
		}
		else if(state == CREATE)
		{
			Multiplayer.cancelCreation();
			setState(MULTI);	
		}
		else if(state == JOIN)
		{
			Multiplayer.cancelJoin();
			setState(MULTI);	
		}
		else if(state == SETTINGSSON)
		{
			setState(SETTINGS);	
		}
		else if(state == SETTINGSCONTROL)
		{
			setState(SETTINGS);	
		}
		else
			setState(MAIN);
	}


	//Load music
	public void load() {

		// Restarts the menu track from the start and stops InGame.eng when it exists.
		RokonMusic.stop();
		RokonMusic.play("menu.MP3", true);

		if(InGame.eng!=null)	InGame.eng.stop();
	}


	//Load level Info
	public void loadLevelInfo(int newTrack)
	{
		String lvlScoreStr = "best";
		int track;
		if(Tracks.mode == 0)
		{
			Tracks.currentLvl = newTrack;
			Tracks.currentMode = Tracks.lvlType[Tracks.currentLvl];
			track = Tracks.lvlTrack[Tracks.currentLvl];
		}
		else
		{
			Tracks.currentTrack = newTrack;		
			track = Tracks.currentTrack;
		}
		doitChargerCircuit = true;	

		lvlScoreStr+=track; 
		lvlScoreStr+="m";
		int currentScore = BrironixTools.getIntValue(lvlScoreStr+Tracks.currentMode, -1);

		lScore = "";
		if(currentScore == -1)
			lScore += Messages.getString(R.string.MenuS181);
		else
		{
			if(Tracks.currentMode==2)
				lScore +=currentScore;
			else{
				if(currentScore/60<10)
					lScore +="0";
				lScore +=currentScore/60;
				lScore +=":";
				if(currentScore%60<10)
					lScore +="0";
				lScore +=currentScore%60;
			}
		}
	}
	
	public void show(Dialog dialogue){
		dialog = dialogue;
		// No state id is 0, so 0 means unset here and is replaced by the current screen; closing
		// the message then returns to the screen that opened it.
		if (dialog.negativeState==0) dialog.negativeState = state;
		if (dialog.positiveState==0) dialog.positiveState = state;
		setState(MESSAGE);
	}
	
	private static void drawMessage(){
		// Reads five lines, so dialog.lines needs at least five entries. Lines are spaced 50
		// pixels apart, the negative button sits on the right at index 6 and the positive button
		// on the left at index 3, and blank labels are not drawn.
		for (int i = 0; i < 5; i++) {
			if (!"".equals(dialog.lines[i])) {
			Text.draw(dialog.lines[i], 48, 158+ i*50, 28, 4);
			}
		}
		if (!"".equals(dialog.negative)) {
			bouton.draw(451, 376);
			Text.draw(dialog.negative, 560, 398, 26, (selectedButon == 6 ? 1 : 0));
		}
		if (!"".equals(dialog.positive)) {
			bouton.draw(44, 376);
			Text.draw(dialog.positive, 68, 398, 26, (selectedButon == 3 ? 1 : 0));
		}
		
	}
}
