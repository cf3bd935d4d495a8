/*
 * Runs a path-memory game on a rotating cube: a random chain of neighbouring cells in an n×n×n
 * grid is shown, hidden while the cube spins, then touched cell by cell. A task that reposts
 * itself with a 1 ms delay calls updateFrame, which turns the RotationModel and redraws through
 * drawScreen and drawFrame; one reposted every 1000 ms calls updateSecond, which steps
 * elapsedTicks through the game phases. drawFrame projects the cube, rebuilds the face grids,
 * builds the path while generateMode is 1 and advances stepIndex when the touch lands in the next
 * path cell. evaluateAnswer records touches and arms an error tone that such a hit cancels.
 */
package com.fenrovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class PuzzleState extends SurfaceView {
	/**
	 * Number of path steps found so far; 0 means only the start cell, and drawFrame raises it by
	 * one on each hit until it reaches stepCount - 1. Static, so shared by every instance.
	 */
	static int stepIndex;
	/**
	 * Copy of stepIndex that drawScreen prints as the score.
	 */
	static Integer score;
	/**
	 * Length of the memorize phase in seconds; updateSecond derives every phase boundary from it
	 * and showDuration.
	 */
	static int memorizeTime;
	/**
	 * Seconds given to touch the path once it is hidden; with memorizeTime 15 and this at 30,
	 * touching is allowed while elapsedTicks runs from 17 to 47.
	 */
	static int showDuration;
	/**
	 * 1 makes drawFrame draw the red line through the path cells.
	 */
	static int showPathFlag;
	/**
	 * Next free slot for a recorded touch; slots start at 1, and once it passes maxCells
	 * evaluateAnswer ends the game.
	 */
	static int attemptCount;
	/**
	 * 1 lets both drawFrame's path hit test and evaluateAnswer's touch recording run;
	 * updateSecond, a win and the attempt limit switch it.
	 */
	static int inputEnabled;
	static int gameOverFlag; //1 = no round running or maximum attempts exceeded
	static int gameWon; //1 = all steps of the path found
	/**
	 * Incremented once per updateSecond call, so it counts seconds of the round; it stands still
	 * while waiting, paused or notStarted, and shuffleColors resets it to 0.
	 */
	public static Integer elapsedTicks;
	/**
	 * Countdown drawn on the time line, set by updateSecond for the current phase.
	 */
	public static Integer displaySeconds;
	static String statusMessage;
	boolean roundOver; //stop click-scoring after round ends
	int swapTemp;
	/**
	 * Copied from width and height at the start of every drawFrame; used as the projection centre
	 * and to centre messages.
	 */
	float viewWidth, viewHeight;
	private SurfaceHolder surfaceHolder = getHolder();
	private Canvas canvas;
	public boolean english;
	/**
	 * Rounded display metrics; as ints, xdpi / 160 and ydpi / 160 truncate wherever these fields
	 * place text and labels.
	 */
	int density, xdpi, ydpi;
	int scaleFactor;
	float width, height;
	/**
	 * Selects the per-frame rotation by turnAngle in updateFrame: 1 and 2 turn about X, 3 and 4
	 * about Y, any other value turns nothing.
	 */
	int moveMode;
	/**
	 * When 1, frames drawn while elapsedTicks is 0 load gridSize and stepCount from maxGridSize
	 * and difficulty.
	 */
	int playing;
	/**
	 * Cells per cube edge, n in drawFrame; the grid holds n*n*n cells.
	 */
	int gridSize;
	int maxGridSize;
	/**
	 * Cells in the path including the start cell; the player has to find stepCount - 1 of them.
	 */
	int stepCount;
	int difficulty;
	Integer cellsToFind;
	/**
	 * While 1, drawFrame draws random move types and cells for the path; it drops to 0 when the
	 * last step is placed and returns to 1 whenever a step is blocked or a cell repeats.
	 */
	int generateMode;
	/**
	 * shuffleColors draws a new ring colour order only while this is 1.
	 */
	int regenerate;
	/**
	 * Set for the current path step when its move would leave the grid.
	 */
	boolean moveBlocked;
	/**
	 * Sum of the four triangle areas between the touch point and the sides of a tested cell; it
	 * equals the cell area only when the touch lies inside.
	 */
	float areaSum;
	/**
	 * hintMode or hintFlag at 1 makes drawFrame outline the next target cell in red; updateSecond
	 * sets hintFlag during memorize and clears it when the path hides.
	 */
	int hintMode;
	int hintFlag;
	/**
	 * 1 draws the recorded touches as filled cells with numbered labels.
	 */
	int showPoints;
	/**
	 * Screen position of the latest touch, read by evaluateAnswer and drawFrame; evaluateAnswer,
	 * and drawFrame whenever its path test runs, put it back to 0.
	 */
	float touchX, touchY;
	/**
	 * Set on a correct hit that is not the last; drawScreen turns it into 200 draws of the "next"
	 * message.
	 */
	boolean pendingNext;
	/**
	 * 1 until the first drawFrame applies the model scaling.
	 */
	int needsInit;
	Random random;
	/**
	 * Set to 1 by evaluateAnswer when a tested cell contains the touch; cleared once that touch is
	 * stored.
	 */
	int cellHit;
	//[0]: screen coordinates, [1]: depth; then row, edge or face, level, end point, (x,y)
	float[][][][][][] pointGrid;
	/**
	 * Only index 1 is written: end 0 minus end 1 of each edge, divided by n.
	 */
	float[][] stepX, stepY; //[edge][_, step per level]
	float[][][] slopeX, slopeY; //[face][level][_, step per row]
	/**
	 * Indexed as layer*n*n + row*n + column, the same numbering as pathIndex, so
	 * samplePoints[pathIndex[k]] is the point of path step k.
	 */
	float[][] samplePoints; //[cell][coordinates (x,y)] used to draw the path
	/**
	 * Cell of each path step, numbered layer*n*n + row*n + column; slot 0 is the start cell, and
	 * with n 3, cell 13 is layer 1, row 1, column 1.
	 */
	int[] pathIndex;
	/**
	 * Move type per step, 0 to 5 meaning +n, +1, +n*n, -n, -1 and -n*n on the cell number; slot 0
	 * holds 10 because the start cell has no move.
	 */
	int[] pathType;
	/**
	 * 1 for each edge number listed in the lineMap row of the deepest corner.
	 */
	int[] enabledLines;
	/**
	 * [corner][cell][x or y]: the four screen corners of each path cell on the face chosen by its
	 * move type, rebuilt every frame so they follow the rotation.
	 */
	float[][][] pathPoints;
	/**
	 * [corner][slot][x or y]: quads tested by evaluateAnswer; slot attemptCount ends up holding
	 * the cell that contained that touch.
	 */
	float[][][] candidatePoints;
	/**
	 * Corners of the latest cell found to contain the touch during evaluateAnswer's scan.
	 */
	float[][] bestCandidate;
	/**
	 * Upper bound on recorded touches; arrays indexed by attempt are sized maxCells + 1 so slots 1
	 * to maxCells fit.
	 */
	int maxCells;
	/**
	 * Three slices of one table act as three arrays per attempt k: [k][0][0] holds the cell's x,
	 * [0][k][0] its face number and [0][0][k] its y. Because k starts at 1, the slices never
	 * overlap.
	 */
	int[][][] cellIndexTable;
	/**
	 * Per attempt: the centre of the touched cell and the position of its number label.
	 */
	Point[] midPoints, labelPositions;
	float turnAngle;
	/**
	 * True while the random spin runs in the hide second; updateSecond does not advance
	 * elapsedTicks while it holds.
	 */
	boolean waiting;
	/**
	 * Counts ticks between random turns; a turn fires when it reaches 5, which gives one turn
	 * every six ticks.
	 */
	int moveCounter;
	/**
	 * The hide phase can end once this exceeds 10.
	 */
	int randomMoveCount; //counter for number of random moves
	/**
	 * Turns left in the current random run, drawn as 1 to 99.
	 */
	int moveRemaining;
	/**
	 * 0 to 3 select rotateY(4), rotateY(-4), rotateX(-4) and rotateX(4).
	 */
	int moveDirection;
	/**
	 * True until startGame or resetGame; while true the cube spins randomly and none of the timed
	 * phases in updateSecond runs.
	 */
	boolean notStarted;
	private Paint borderPaint, line1Paint, line2Paint, line3Paint, line4Paint, line5Paint, line6Paint, cellOutlinePaint, labelLinePaint, gridPaint, highlightPaint;
	/**
	 * orderIndex holds the corners sorted by depth, lineMap nine edge numbers per deepest corner,
	 * visibleFaces six face flags, stepType the visibleFaces index of each step's face and
	 * cellFace that index for each attempt.
	 */
	int orderIndex[], lineMap[][], visibleFaces[], stepType[], cellFace[];
	Paint titlePaint, scorePaint, counterPaint, numberPaint, messagePaint, timePaint;
	/**
	 * Toggled every 150 ticks to swap the title, message and score paints between red and green.
	 */
	boolean blinkOn;
	int blinkTicks;
	int goodMessageTicks; //used for 'good...next' message
	/**
	 * Cube transform; drawFrame reads projected points from it and updateFrame rotates it.
	 */
	public RotationModel model;
	/**
	 * Reused int corners of a touched cell while it is drawn.
	 */
	Point vertexA, vertexB, vertexC, vertexD;
	ToneGenerator errorTone;
	ToneGenerator successTone;
	/**
	 * Pending wrong-touch tone; drawFrame plays it and clears it unless a hit clears it first.
	 */
	boolean errorPending;
	Paint pathFillPaint;
	Path pathPath;
	/**
	 * A permutation of 0 to 5 choosing which colour each of the six ring paints gets.
	 */
	int[] colorOrder;
	/**
	 * Runs updateFrame on the Looper of the thread that constructed the view.
	 */
	public Handler tickHandler;
	private Runnable tickTask;
	/**
	 * The six ring colours, indexed through colorOrder.
	 */
	Integer[] colorValuesBoxed;
	/**
	 * Set by pause at the end of a round; stops updateSecond from advancing elapsedTicks until
	 * onResume or shuffleColors clears it.
	 */
	boolean paused;
	/**
	 * Runs updateSecond once per second on the same Looper.
	 */
	public Handler secondHandler;
	private Runnable secondTask;

	/**
	 * Sets defaults, builds paints sized from the display metrics, fills the lineMap table and
	 * starts both repeating tasks, so frames and seconds run from construction on; notStarted and
	 * gameOverFlag 1 keep the game idle until a start.
	 */
	public PuzzleState(Context context, float width, float height, int density, float xdpi, float ydpi)
	{
		super(context);
		canvas = new Canvas();
		english=false;
		this.density=Math.round(density);
		this.xdpi=Math.round(xdpi);
		this.ydpi=Math.round(ydpi);
		scaleFactor = 1;
		this.width=width;
		this.height=height;
		statusMessage = new String();
		elapsedTicks = new Integer(0);
		displaySeconds = new Integer(0);
		moveMode=0;
		playing=0;
		gridSize=3;
		maxGridSize=3;
		stepCount=3;
		difficulty=3;
		cellsToFind=new Integer(0);
		generateMode=1;
		regenerate=1;
		moveBlocked=true;
		stepIndex=0;
		score=new Integer(0);
		areaSum=10000;
		hintMode=0;
		hintFlag=1;
		showDuration=30;
		memorizeTime=15;
		showPathFlag=1;
		attemptCount=1;
		showPoints=0;
		touchX=0;
		touchY=0;
		gameOverFlag=1;
		gameWon=0;
		pendingNext = false;
		needsInit=1;
		random=new Random();
		random.setSeed(System.currentTimeMillis());
		cellHit=0;
		// Layout: [screen or depth][row 0..n][edge or face 0..11][level 0..n][end][x, y]; rows and
		// levels index up to n, so n up to 10 fits.
		pointGrid=new float[2][12][12][11][2][2];
		stepX=new float[12][2]; stepY=new float[12][2];
		slopeX=new float[12][12][2]; slopeY=new float[12][12][2];
		// One slot per cell, enough for n*n*n up to 1000.
		samplePoints=new float[1000][2];
		// Holds up to 11 path steps, so stepCount must stay at 11 or below.
		pathIndex=new int[11];
		pathType=new int[11];
		enabledLines=new int[12];
		pathPoints=new float[4][1000][2];
		candidatePoints=new float[4][600][2];
		bestCandidate=new float[4][2];
		maxCells=30;
		// Each axis takes attempts 1 to 30.
		cellIndexTable=new int[maxCells+1][maxCells+1][maxCells+1];
		attemptCount=1;
		inputEnabled=1;
		midPoints=new Point[maxCells+1];
		labelPositions=new Point[maxCells+1];
		for (int i=0; i<=maxCells; i++) {
			midPoints[i]=new Point();
			labelPositions[i]=new Point();
		}
		turnAngle=0;
		waiting=false;
		moveCounter=0;
		randomMoveCount=0;
		moveRemaining=0;
		moveDirection=0;
		notStarted=true;
		borderPaint=new Paint(); borderPaint.setARGB(255, 255, 255,255);
		line1Paint=new Paint();
		line2Paint=new Paint();
		line3Paint=new Paint();
		line4Paint=new Paint();
		line5Paint=new Paint();
		line6Paint=new Paint();
		cellOutlinePaint=new Paint();
		cellOutlinePaint.setARGB(255, 255, 255, 255);
		labelLinePaint=new Paint();
		labelLinePaint.setARGB(255, 255, 255, 255);
		gridPaint=new Paint();
		gridPaint.setARGB(125, 125, 125, 125);
		highlightPaint=new Paint();
		highlightPaint.setARGB(255, 255, 0, 0);
		if (Math.round((scaleFactor * density / 160) * 0.4) >= 1) {
			borderPaint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 4));
			line1Paint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			line2Paint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			line3Paint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			line4Paint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			line5Paint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			line6Paint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			cellOutlinePaint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			labelLinePaint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 3));
			gridPaint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 2));
			highlightPaint.setStrokeWidth(Math.round(scaleFactor * density / 160 * 4));
		}
		else {
			borderPaint.setStrokeWidth(5);
			line1Paint.setStrokeWidth(3);
			line2Paint.setStrokeWidth(3);
			line3Paint.setStrokeWidth(3);
			line4Paint.setStrokeWidth(3);
			line5Paint.setStrokeWidth(3);
			line6Paint.setStrokeWidth(3);
			cellOutlinePaint.setStrokeWidth(3);
			labelLinePaint.setStrokeWidth(4);
			gridPaint.setStrokeWidth(2);
			highlightPaint.setStrokeWidth(5);
		}
		orderIndex=new int[8]; lineMap=new int[8][12]; visibleFaces=new int[6]; stepType=new int[12];
		cellFace=new int[maxCells+1];
		// Row r lists, in its first nine columns, the edges outlined when corner r is the deepest;
		// drawFrame reads only those nine columns. Row 0, for example, leaves out edges 5, 6 and
		// 11.
		lineMap[0][0]=0; lineMap[0][1]=1; lineMap[0][2]=2; lineMap[0][3]=3;
		lineMap[0][4]=9; lineMap[0][5]=4; lineMap[0][6]=8; lineMap[0][7]=10; lineMap[0][8]=7; lineMap[1][0]=1;
		lineMap[1][1]=2; lineMap[1][2]=3; lineMap[1][3]=0; lineMap[1][4]=11; lineMap[1][5]=5; lineMap[1][6]=8;
		lineMap[1][7]=9;  lineMap[1][8]=4; lineMap[2][0]=2; lineMap[2][1]=3;
		lineMap[2][2]=0; lineMap[2][3]=1; lineMap[2][4]=8; lineMap[2][5]=5; lineMap[2][6]=11;
		lineMap[2][7]=10; lineMap[2][8]=6; lineMap[3][0]=3; lineMap[3][1]=2; lineMap[3][2]=1; lineMap[3][3]=0;
		lineMap[3][4]=10; lineMap[3][5]=6; lineMap[3][6]=11;  lineMap[3][7]=7; lineMap[3][8]=9;
		lineMap[4][0]=4; lineMap[4][1]=5; lineMap[4][2]=6; lineMap[4][3]=7; lineMap[4][4]=8; lineMap[4][5]=0;
		lineMap[4][6]=9; lineMap[4][7]=10;  lineMap[4][8]=3;
		lineMap[5][0]=5; lineMap[5][1]=6; lineMap[5][2]=7; lineMap[5][3]=4; lineMap[5][4]=11;
		lineMap[5][5]=1; lineMap[5][6]=8; lineMap[5][7]=0; lineMap[5][8]=9;
		lineMap[6][0]=6; lineMap[6][1]=7; lineMap[6][2]=4; lineMap[6][3]=5; lineMap[6][4]=11;
		lineMap[6][5]=2; lineMap[6][6]=10; lineMap[6][7]=1; lineMap[6][8]=8;
		lineMap[7][0]=7; lineMap[7][1]=4; lineMap[7][2]=5;
		lineMap[7][3]=6; lineMap[7][4]=10;
		lineMap[7][5]=3; lineMap[7][6]=9; lineMap[7][7]=11;  lineMap[7][8]=2;
		Typeface.createFromAsset(context.getAssets(), "font/AndrewScript.ttf");
		titlePaint=new Paint();
		// ydpi here is the float parameter, so there is no truncation: 700/160*35 gives 153.
		titlePaint.setTextSize(Math.round(ydpi / 160 * 35));
		titlePaint.setColor(Color.RED);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		scorePaint=new Paint();
		scorePaint.setTextSize(Math.round(ydpi / 160 * 24));
		scorePaint.setColor(Color.RED);
		scorePaint.setTextAlign(Paint.Align.CENTER);
		counterPaint=new Paint();
		counterPaint.setTextSize(Math.round(ydpi / 160 * 24));
		counterPaint.setColor(Color.GREEN);
		counterPaint.setTextAlign(Paint.Align.LEFT);
		Typeface.createFromAsset(context.getAssets(), "font/AYummyApology.ttf");
		numberPaint=new Paint();
		numberPaint.setTextSize(Math.round(ydpi / 160 * 18));
		numberPaint.setColor(Color.GREEN);
		messagePaint=new Paint();
		messagePaint.setTextSize(Math.round(ydpi / 160 * 24));
		messagePaint.setColor(Color.GREEN);
		messagePaint.setStyle(Paint.Style.FILL);
		messagePaint.setTextAlign(Paint.Align.CENTER);
		timePaint=new Paint();
		timePaint.setTextSize(Math.round(ydpi / 160 * 24));
		timePaint.setColor(Color.RED);
		timePaint.setStyle(Paint.Style.FILL);
		timePaint.setTextAlign(Paint.Align.CENTER);
		blinkOn=true;
		blinkTicks=0;
		goodMessageTicks=0;
	 	model=new RotationModel();
	 	vertexA=new Point();
	 	vertexB=new Point();
	 	vertexC=new Point();
	 	vertexD=new Point();
		// Two generators at volume 50 on the alarm stream: one for wrong touches and the attempt
		// limit, one for correct hits.
		errorTone=new ToneGenerator(AudioManager.STREAM_ALARM, 50);
		successTone=new ToneGenerator(AudioManager.STREAM_ALARM, 50);
		errorPending=false;
		pathFillPaint=new Paint();
		pathFillPaint.setColor(Color.rgb(255, 165, 0)); //orange
		pathFillPaint.setStyle(Paint.Style.FILL);
		pathPath=new Path();
		colorOrder=new int[6];
		tickHandler = new Handler();
		// Reposts itself 1 ms after each run, so updateFrame is called as often as the message
		// loop allows.
		tickTask = new Runnable() {
			public void run() {
				updateFrame();
				tickHandler.postDelayed(tickTask,1);
			}
		};
		colorValuesBoxed=new Integer[6];
		colorValuesBoxed[0]=new Integer(Color.WHITE);
		colorValuesBoxed[1]=new Integer(Color.RED);
		colorValuesBoxed[2]=new Integer(Color.GREEN);
		colorValuesBoxed[3]=new Integer(Color.BLUE);
		colorValuesBoxed[4]=new Integer(Color.MAGENTA);
		colorValuesBoxed[5]=new Integer(Color.YELLOW);
		// regenerate is 1 here, so the rings get a random colour order before the first frame.
		shuffleColors(); //for lines
		tickHandler.postDelayed(tickTask,1);
		paused=false;
		secondHandler=new Handler();
		secondTask=new Runnable() {
			public void run() {
				updateSecond();
				secondHandler.postDelayed(secondTask,1000);
			}
		};
		secondHandler.postDelayed(this.secondTask,1000);
	}

	/**
	 * Stores a projected end point of an edge in the level-0 slot of row 0; drawFrame derives
	 * every other grid point from these.
	 */
	private void setEdgeEnd(int edge, int end, float x, float y) {
		pointGrid[0][0][edge][0][end][0]=x;
		pointGrid[0][0][edge][0][end][1]=y;
	}

	/**
	 * Draws between the same row and level of two edges or faces, using the screen slot of
	 * pointGrid.
	 */
	private void drawGridLine(Canvas canvas, int row, int from, int to, int level, Paint paint) {
		canvas.drawLine(pointGrid[0][row][from][level][0][0], pointGrid[0][row][from][level][0][1],
				pointGrid[0][row][to][level][0][0], pointGrid[0][row][to][level][0][1], paint);
	}

	/**
	 * Copies the four screen corners of one path cell into pathPoints in the given order, which
	 * the hit test and the red outline in drawFrame walk as a closed quad.
	 */
	private void storePathCell(int cell, float[] corner0, float[] corner1, float[] corner2, float[] corner3) {
		pathPoints[0][cell][0]=corner0[0];
		pathPoints[0][cell][1]=corner0[1];
		pathPoints[1][cell][0]=corner1[0];
		pathPoints[1][cell][1]=corner1[1];
		pathPoints[2][cell][0]=corner2[0];
		pathPoints[2][cell][1]=corner2[1];
		pathPoints[3][cell][0]=corner3[0];
		pathPoints[3][cell][1]=corner3[1];
	}

	/**
	 * Draws one frame of the cube and runs the game logic that depends on its current projection:
	 * edge points, face grids, path generation and layout, ring and border lines, recorded touches
	 * and the hit test for the next path cell. drawScreen calls it with a locked canvas after the
	 * status texts; it always returns true.
	 */
	private boolean drawFrame(Canvas canvas) {
		// Loads size and step count while a round's first second lasts; later changes to
		// maxGridSize or difficulty wait for the next round.
		if ((elapsedTicks.intValue() == 0) & (playing == 1)) {
			gridSize=maxGridSize;
			stepCount=difficulty;
		}
		int n=gridSize;
		viewWidth=width;
		viewHeight=height;
		// needsInit keeps this scaling to the first frame.
		if (needsInit == 1) {
			needsInit=0;
			model.scale(0.5f * viewWidth / 100, 0.5f * viewWidth / 100, viewWidth * 0.5f / 100);
			model.scale(1, 1, 1);
		}
		//end points of the 12 cube edges and the depth of the corners
		for (int v=0; v<18; v++) {
			// Each of the 18 segment points is read as x at [0], y at [1] and depth at [3]; its
			// screen point is the view centre minus the projected offset.
			float[] projected=model.computeSegment(v);
			float px=viewWidth / 2 - projected[0];
			float py=viewHeight / 2 - projected[1];
			// Maps segment points to edge end points; corners 0 to 3 take their depths from v 0 to
			// 3 and corners 4 to 7 from v 5 to 8, the inputs of the depth sort below.
			switch (v) {
				case 0:
					setEdgeEnd(0, 0, px, py);
					pointGrid[1][0][0][0][0][0]=projected[3];
					break;
				case 1:
					setEdgeEnd(0, 1, px, py);
					setEdgeEnd(1, 0, px, py);
					pointGrid[1][0][1][0][0][0]=projected[3];
					break;
				case 2:
					setEdgeEnd(1, 1, px, py);
					setEdgeEnd(2, 1, px, py);
					pointGrid[1][0][2][0][0][0]=projected[3];
					break;
				case 3:
					setEdgeEnd(2, 0, px, py);
					setEdgeEnd(3, 1, px, py);
					pointGrid[1][0][3][0][0][0]=projected[3];
					break;
				case 4:
					setEdgeEnd(3, 0, px, py);
					break;
				// Case 5 continues into case 6 and writes edge 4 end 1, edge 5 end 0 and corner
				// 5's depth from v 5; the iteration for v 6 writes them again.
				case 5:
					setEdgeEnd(4, 0, px, py);
					pointGrid[1][0][4][0][0][0]=projected[3];
					// falls through
				case 6:
					setEdgeEnd(4, 1, px, py);
					setEdgeEnd(5, 0, px, py);
					pointGrid[1][0][5][0][0][0]=projected[3];
					break;
				case 7:
					setEdgeEnd(5, 1, px, py);
					setEdgeEnd(6, 1, px, py);
					pointGrid[1][0][6][0][0][0]=projected[3];
					break;
				case 8:
					setEdgeEnd(6, 0, px, py);
					setEdgeEnd(7, 1, px, py);
					pointGrid[1][0][7][0][0][0]=projected[3];
					break;
				// Case 9 continues into case 10, so edge 8 end 0 is written from v 9 and again at
				// v 10.
				case 9:
					setEdgeEnd(7, 0, px, py);
					// falls through
				case 10:
					setEdgeEnd(8, 0, px, py);
					break;
				case 11:
					setEdgeEnd(8, 1, px, py);
					break;
				case 12:
					setEdgeEnd(9, 0, px, py);
					break;
				case 13:
					setEdgeEnd(9, 1, px, py);
					break;
				case 14:
					setEdgeEnd(10, 0, px, py);
					break;
				case 15:
					setEdgeEnd(10, 1, px, py);
					break;
				case 16:
					setEdgeEnd(11, 0, px, py);
					break;
				case 17:
					setEdgeEnd(11, 1, px, py);
					break;
				default:
					break;
			}
		}
		//sort corners by depth; orderIndex[7] is the deepest one
		for (int k=0; k<8; k++) orderIndex[k]=k;
		// Swaps whenever an earlier slot holds a greater depth than a later one, leaving
		// orderIndex in ascending depth; only orderIndex[7] is read afterwards.
		for (int i=0; i<8; i++) {
			for (int j=i; j<8; j++) {
				if (pointGrid[1][0][orderIndex[i]][0][0][0] > pointGrid[1][0][orderIndex[j]][0][0][0]) {
					swapTemp=orderIndex[i];
					orderIndex[i]=orderIndex[j];
					orderIndex[j]=swapTemp;
				}
			}
		}
		// Cleared every frame so only the faces of the current deepest corner stay marked.
		for (int k=0; k<6; k++) visibleFaces[k]=0;
		// Each deepest corner lights three of the six face indices. visibleFaces gates both path
		// checks and drawn touches.
		switch (orderIndex[7]) {
			case 0: visibleFaces[0]=1; visibleFaces[3]=1; visibleFaces[5]=1; break;
			case 1: visibleFaces[0]=1; visibleFaces[1]=1; visibleFaces[5]=1; break;
			case 2: visibleFaces[1]=1; visibleFaces[2]=1; visibleFaces[5]=1; break;
			case 3: visibleFaces[2]=1; visibleFaces[3]=1; visibleFaces[5]=1; break;
			case 4: visibleFaces[0]=1; visibleFaces[3]=1; visibleFaces[4]=1; break;
			case 5: visibleFaces[0]=1; visibleFaces[1]=1; visibleFaces[4]=1; break;
			case 6: visibleFaces[1]=1; visibleFaces[2]=1; visibleFaces[4]=1; break;
			case 7: visibleFaces[2]=1; visibleFaces[3]=1; visibleFaces[4]=1; break;
			default: break;
		}
		// Per-level step along each edge: with end 0 at x 300, end 1 at x 150 and n 3, the step is
		// 50.
		for (int e=0; e<12; e++) {
			stepX[e][1]=(pointGrid[0][0][e][0][0][0] - pointGrid[0][0][e][0][1][0]) * 1.0f / n;
			stepY[e][1]=(pointGrid[0][0][e][0][0][1] - pointGrid[0][0][e][0][1][1]) * 1.0f / n;
		}
		// Offset added to every path sample point: half of edge 0's level step minus those of
		// edges 1 and 9.
		float shiftX=(stepX[0][1] - stepX[1][1] - stepX[9][1]) / 2;
		float shiftY=(stepY[0][1] - stepY[1][1] - stepY[9][1]) / 2;
		//points along the edges and the colored rings around the cube
		for (int i=0; i<=n; i++) {
			// Negated so level i lies i steps from end 0 toward end 1; with the numbers above,
			// levels 0 to 3 land at x 300, 250, 200 and 150.
			float t=-i;
			for (int e=0; e<12; e++) {
				pointGrid[0][0][e][i][0][0]=stepX[e][1] * t + pointGrid[0][0][e][0][0][0];
				pointGrid[0][0][e][i][0][1]=stepY[e][1] * t + pointGrid[0][0][e][0][0][1];
			}
			// Only inner levels get ring lines; levels 0 and n lie on the outline that the border
			// pass draws.
			if ((i != 0) & (i != n)) {
				drawGridLine(canvas, 0, 6, 4, i, line1Paint);
				drawGridLine(canvas, 0, 7, 5, i, line1Paint);
				drawGridLine(canvas, 0, 0, 2, i, line2Paint);
				drawGridLine(canvas, 0, 1, 3, i, line2Paint);
				drawGridLine(canvas, 0, 6, 2, i, line3Paint);
				drawGridLine(canvas, 0, 10, 11, i, line3Paint);
				drawGridLine(canvas, 0, 0, 4, i, line4Paint);
				drawGridLine(canvas, 0, 8, 9, i, line4Paint);
				drawGridLine(canvas, 0, 1, 5, i, line5Paint);
				drawGridLine(canvas, 0, 10, 9, i, line5Paint);
				drawGridLine(canvas, 0, 7, 3, i, line6Paint);
				drawGridLine(canvas, 0, 8, 11, i, line6Paint);
			}
		}
		// Per-row step across each face: from level i of the face's own edge to level i of its
		// paired edge (0-2, 4-6, 1-5, 3-7, 10-11, 9-8), divided by n.
		for (int i=0; i<=n; i++) {
			slopeX[0][i][1]=(pointGrid[0][0][0][i][0][0] - pointGrid[0][0][2][i][0][0]) * -1.0f / n;
			slopeY[0][i][1]=(pointGrid[0][0][0][i][0][1] - pointGrid[0][0][2][i][0][1]) * -1.0f / n;
			slopeX[4][i][1]=(pointGrid[0][0][4][i][0][0] - pointGrid[0][0][6][i][0][0]) * -1.0f / n;
			slopeY[4][i][1]=(pointGrid[0][0][4][i][0][1] - pointGrid[0][0][6][i][0][1]) * -1.0f / n;
			slopeX[1][i][1]=(pointGrid[0][0][1][i][0][0] - pointGrid[0][0][5][i][0][0]) * -1.0f / n;
			slopeY[1][i][1]=(pointGrid[0][0][1][i][0][1] - pointGrid[0][0][5][i][0][1]) * -1.0f / n;
			slopeX[3][i][1]=(pointGrid[0][0][3][i][0][0] - pointGrid[0][0][7][i][0][0]) * -1.0f / n;
			slopeY[3][i][1]=(pointGrid[0][0][3][i][0][1] - pointGrid[0][0][7][i][0][1]) * -1.0f / n;
			slopeX[10][i][1]=(pointGrid[0][0][10][i][0][0] - pointGrid[0][0][11][i][0][0]) * -1.0f / n;
			slopeY[10][i][1]=(pointGrid[0][0][10][i][0][1] - pointGrid[0][0][11][i][0][1]) * -1.0f / n;
			slopeX[9][i][1]=(pointGrid[0][0][9][i][0][0] - pointGrid[0][0][8][i][0][0]) * -1.0f / n;
			slopeY[9][i][1]=(pointGrid[0][0][9][i][0][1] - pointGrid[0][0][8][i][0][1]) * -1.0f / n;
		}
		//inner grid points of the faces and the grey grid lines
		for (int i=0; i<=n; i++) {
			for (int j=0; j<=n; j++) {
				// Row j lies j row steps from the face's own edge, so row 0 sits on that edge and
				// row n on the paired one.
				float t=j;
				// Leaves out the outer rows and levels so the grey lines fall only inside the
				// faces.
				boolean inner=(j != 0) & (i != 0) & (j != n) & (i != n);
				pointGrid[0][j][0][i][0][0]=slopeX[0][i][1] * t + pointGrid[0][0][0][i][0][0];
				pointGrid[0][j][0][i][0][1]=slopeY[0][i][1] * t + pointGrid[0][0][0][i][0][1];
				pointGrid[0][j][4][i][0][0]=slopeX[4][i][1] * t + pointGrid[0][0][4][i][0][0];
				pointGrid[0][j][4][i][0][1]=slopeY[4][i][1] * t + pointGrid[0][0][4][i][0][1];
				if (inner) drawGridLine(canvas, j, 0, 4, i, gridPaint);
				pointGrid[0][j][1][i][0][0]=slopeX[1][i][1] * t + pointGrid[0][0][1][i][0][0];
				pointGrid[0][j][1][i][0][1]=slopeY[1][i][1] * t + pointGrid[0][0][1][i][0][1];
				// Builds the path's points from face 1: for layer i and row j, the point of column
				// k moves k steps along edge 2, and the same shift is added to each.
				if ((j != n) & (i != n)) {
					int base=j * n + i * n * n;
					samplePoints[base][0]=pointGrid[0][j][1][i][0][0] + shiftX;
					samplePoints[base][1]=pointGrid[0][j][1][i][0][1] + shiftY;
					for (int k=1; k<n; k++) {
						float s=k;
						samplePoints[base + k][0]=stepX[2][1] * s + pointGrid[0][j][1][i][0][0] + shiftX;
						samplePoints[base + k][1]=s * stepY[2][1] + pointGrid[0][j][1][i][0][1] + shiftY;
					}
				}
				pointGrid[0][j][3][i][0][0]=slopeX[3][i][1] * t + pointGrid[0][0][3][i][0][0];
				pointGrid[0][j][3][i][0][1]=slopeY[3][i][1] * t + pointGrid[0][0][3][i][0][1];
				if (inner) drawGridLine(canvas, j, 1, 3, i, gridPaint);
				pointGrid[0][j][10][i][0][0]=slopeX[10][i][1] * t + pointGrid[0][0][10][i][0][0];
				pointGrid[0][j][10][i][0][1]=slopeY[10][i][1] * t + pointGrid[0][0][10][i][0][1];
				pointGrid[0][j][9][i][0][0]=slopeX[9][i][1] * t + pointGrid[0][0][9][i][0][0];
				pointGrid[0][j][9][i][0][1]=t * slopeY[9][i][1] + pointGrid[0][0][9][i][0][1];
				if (inner) drawGridLine(canvas, j, 9, 10, i, gridPaint);
			}
		}
		//generate the path: each step moves one cell in one of six directions
		if (generateMode == 1) {
			// A new start cell anywhere in the n*n*n grid; type 10 marks it as having no move.
			pathIndex[0]=random.nextInt(n * n * n);
			pathType[0]=10;
			pathType[1]=random.nextInt(6);
		}
		// stepType is rebuilt every frame from the stored move types.
		for (int k=0; k<stepCount; k++) stepType[k]=0;
		int last;
		// The loop resumes at last + 1, so a blocked move or a repeated cell sends it back to
		// retry rather than on; with generateMode 1 each retry draws a new random type, and the
		// loop only ends once every step is placed.
		for (int step=0; step<stepCount; step=last + 1) {
			moveBlocked=false;
			// Step 0 is the start cell, so the first move fills step 1.
			if (step == 0) step++;
			if (generateMode == 1) pathType[step]=random.nextInt(6);
			int type=pathType[step];
			// A type outside 0 to 5 leaves the step as it is and moves on.
			if ((type < 0) || (type > 5)) {
				last=step;
				continue;
			}
			int prev=pathIndex[step - 1];
			//the move is blocked when the previous cell lies on the matching border
			switch (type) {
				// With n 3: type 0 stops in cells 6-8, 15-17 and 24-26 (last row of a layer), type
				// 1 in cells 2, 5, ... 26 (last column), type 2 at 18 and above (top layer); types
				// 3, 4 and 5 test the opposite borders.
				case 0:
					for (int start=n * (n - 1); start < n * n * n; start+=n * n)
						for (int k=0; k<n; k++)
							if (prev == start + k) moveBlocked=true;
					break;
				case 1:
					for (int k=1; k<=n * n; k++)
						if (prev == n * k - 1) moveBlocked=true;
					break;
				case 2:
					if (prev >= n * n * n - n * n) moveBlocked=true;
					break;
				case 3:
					for (int start=0; start <= n * n * n - n * n; start+=n * n)
						for (int k=0; k<n; k++)
							if (prev == start + k) moveBlocked=true;
					break;
				case 4:
					for (int k=0; k<n * n; k++)
						if (prev == n * k) moveBlocked=true;
					break;
				case 5:
					if (prev < n * n) moveBlocked=true;
					break;
			}
			if (!moveBlocked) {
				// With generateMode 0 the stored pathIndex is kept, and only the corners below are
				// recomputed for the current view.
				if (generateMode == 1) {
					switch (type) {
						case 0: pathIndex[step]=prev + n; break;
						case 1: pathIndex[step]=prev + 1; break;
						case 2: pathIndex[step]=prev + n * n; break;
						case 3: pathIndex[step]=prev - n; break;
						case 4: pathIndex[step]=prev - 1; break;
						case 5: pathIndex[step]=prev - n * n; break;
					}
				}
				// Scans all cells by row, layer and column r to find the step's cell, then stores
				// that cell's quad on the face matching its move type.
				float[][][][][] grid=pointGrid[0];
				for (int row=0; row<n; row++) {
					for (int layer=0; layer<n; layer++) {
						int base=row * n + layer * n * n;
						for (int cell=base; cell<base + n; cell++) {
							if (pathIndex[step] == cell) {
								int r=cell - base;
								// Move type to face and visibleFaces index: 0→face 0→5, 1→face 1→1,
								// 2→face 9→0, 3→face 4→4, 4→face 3→3, 5→face 10→2. evaluateAnswer
								// uses the same face-to-index pairs for cellFace.
								switch (type) {
									case 0:
										storePathCell(cell, grid[layer][0][n - 1 - r][0], grid[layer][0][n - r][0],
												grid[layer + 1][0][n - r][0], grid[layer + 1][0][n - 1 - r][0]);
										stepType[step]=5;
										break;
									case 1:
										storePathCell(cell, grid[row][1][layer][0], grid[row][1][layer + 1][0],
												grid[row + 1][1][layer + 1][0], grid[row + 1][1][layer][0]);
										stepType[step]=1;
										break;
									case 2:
										storePathCell(cell, grid[r][9][row][0], grid[r][9][row + 1][0],
												grid[r + 1][9][row + 1][0], grid[r + 1][9][row][0]);
										stepType[step]=0;
										break;
									case 3:
										storePathCell(cell, grid[layer][4][n - 1 - r][0], grid[layer][4][n - r][0],
												grid[layer + 1][4][n - r][0], grid[layer + 1][4][n - 1 - r][0]);
										stepType[step]=4;
										break;
									case 4:
										storePathCell(cell, grid[row][3][layer][0], grid[row][3][layer + 1][0],
												grid[row + 1][3][layer + 1][0], grid[row + 1][3][layer][0]);
										stepType[step]=3;
										break;
									case 5:
										storePathCell(cell, grid[r][10][row][0], grid[r][10][row + 1][0],
												grid[r + 1][10][row + 1][0], grid[r + 1][10][row][0]);
										stepType[step]=2;
										break;
								}
								// Placing the last step freezes generation, so later frames reuse
								// the same path.
								if (step == stepCount - 1) generateMode=0;
							}
						}
					}
				}
			}
			else {
				// Stepping back here and resuming at last + 1 retries the same step with a fresh
				// random type.
				step--;
				generateMode=1;
			}
			//a cell used twice sends the generation back
			last=step;
			// Every other slot holding the same cell lowers last by one. With pathIndex 4, 5, 4:
			// at a = 0, b = 2 matches and last drops from 2 to 1, so step 2 is drawn again.
			for (int a=0; a<=last; a++) {
				int newLast=last;
				for (int b=0; b<=newLast; b++) {
					if ((a != b) & (pathIndex[a] == pathIndex[b])) {
						newLast--;
						generateMode=1;
					}
				}
				last=newLast;
			}
		}
		// Red line through the path cells in step order while the path is shown.
		if (showPathFlag == 1) {
			for (int k=0; k<stepCount - 1; k++) {
				canvas.drawLine(samplePoints[pathIndex[k]][0], samplePoints[pathIndex[k]][1],
						samplePoints[pathIndex[k + 1]][0], samplePoints[pathIndex[k + 1]][1], highlightPaint);
			}
		}
		for (int k=0; k<12; k++) enabledLines[k]=0;
		// Marks the nine edges of the deepest corner's lineMap row.
		for (int k=0; k<12; k++) {
			for (int m=0; m<9; m++) {
				if (k == lineMap[orderIndex[7]][m]) enabledLines[k]=1;
			}
		}
		//redraw the rings on the front faces
		for (int i=0; i<=n; i++) {
			boolean inner=(i != 0) & (i != n);
			// A ring is redrawn on top only when all its edges are marked: for corner 0, with
			// edges 5, 6 and 11 unmarked, the rings of line2, line4 and line6 are redrawn and
			// line1, line3 and line5 are not.
			if ((enabledLines[4] == 1) & (enabledLines[5] == 1) & (enabledLines[6] == 1) & (enabledLines[7] == 1)) {
				if (inner) drawGridLine(canvas, 0, 6, 4, i, line1Paint);
				if (inner) drawGridLine(canvas, 0, 7, 5, i, line1Paint);
			}
			if ((enabledLines[0] == 1) & (enabledLines[1] == 1) & (enabledLines[2] == 1) & (enabledLines[3] == 1)) {
				if (inner) drawGridLine(canvas, 0, 0, 2, i, line2Paint);
				if (inner) drawGridLine(canvas, 0, 1, 3, i, line2Paint);
			}
			if ((enabledLines[10] == 1) & (enabledLines[11] == 1)) {
				if (inner) drawGridLine(canvas, 0, 6, 2, i, line3Paint);
				if (inner) drawGridLine(canvas, 0, 10, 11, i, line3Paint);
			}
			if ((enabledLines[8] == 1) & (enabledLines[9] == 1)) {
				if (inner) drawGridLine(canvas, 0, 0, 4, i, line4Paint);
				if (inner) drawGridLine(canvas, 0, 8, 9, i, line4Paint);
			}
			if ((enabledLines[8] == 1) & (enabledLines[11] == 1)) {
				if (inner) drawGridLine(canvas, 0, 1, 5, i, line5Paint);
				if (inner) drawGridLine(canvas, 0, 10, 9, i, line5Paint);
			}
			if ((enabledLines[9] == 1) & (enabledLines[10] == 1)) {
				if (inner) drawGridLine(canvas, 0, 7, 3, i, line6Paint);
				if (inner) drawGridLine(canvas, 0, 8, 11, i, line6Paint);
			}
		}
		//touched cells
		if (showPoints == 1) {
			// Attempts 1 to attemptCount - 1 are drawn; a cell is filled only when its face is
			// visible now, but every attempt gets its label position.
			for (int k=1; k<attemptCount; k++) {
				pathPath.reset();
				if (visibleFaces[cellFace[k]] == 1) {
					// Reads back the x, face number and y stored by evaluateAnswer; the four
					// corners follow the order it used.
					int gx=cellIndexTable[k][0][0];
					int face=cellIndexTable[0][k][0];
					int gy=cellIndexTable[0][0][k];
					vertexA.x=(int) pointGrid[0][gx][face][gy][0][0];
					vertexA.y=(int) pointGrid[0][gx][face][gy][0][1];
					vertexB.x=(int) pointGrid[0][gx][face][gy + 1][0][0];
					vertexB.y=(int) pointGrid[0][gx][face][gy + 1][0][1];
					vertexC.x=(int) pointGrid[0][gx + 1][face][gy + 1][0][0];
					vertexC.y=(int) pointGrid[0][gx + 1][face][gy + 1][0][1];
					vertexD.x=(int) pointGrid[0][gx + 1][face][gy][0][0];
					vertexD.y=(int) pointGrid[0][gx + 1][face][gy][0][1];
					// Centre of the A-C diagonal in int pixels, where the label line ends.
					midPoints[k].x=vertexA.x + (vertexC.x - vertexA.x) / 2;
					midPoints[k].y=vertexA.y + (vertexC.y - vertexA.y) / 2;
					pathPath.moveTo(vertexA.x, vertexA.y);
					pathPath.lineTo(vertexB.x, vertexB.y);
					pathPath.lineTo(vertexC.x, vertexC.y);
					pathPath.lineTo(vertexD.x, vertexD.y);
					canvas.drawLine(vertexA.x, vertexA.y, vertexB.x, vertexB.y, cellOutlinePaint);
					canvas.drawLine(vertexB.x, vertexB.y, vertexC.x, vertexC.y, cellOutlinePaint);
					canvas.drawLine(vertexC.x, vertexC.y, vertexD.x, vertexD.y, cellOutlinePaint);
					canvas.drawLine(vertexD.x, vertexD.y, vertexA.x, vertexA.y, cellOutlinePaint);
					canvas.drawPath(pathPath, pathFillPaint);
				}
				// Labels 1 to 15 sit in a row at 15% of the height, 16 to 30 at 85%: with width
				// 1080 and xdpi 420, spacing is 67 and xdpi / 160 truncates to 2, so label 3 goes
				// to x 181 and label 16 to x 47.
				int spacing=(int) width / 16;
				int labelY;
				if (k <= maxCells / 2) {
					labelY=(int) Math.round(height * 0.15);
					labelPositions[k].x=spacing * k - Math.round(xdpi / 160 * 10);
				}
				else {
					labelY=(int) Math.round(height * 0.85);
					labelPositions[k].x=(k - maxCells / 2) * spacing - Math.round(xdpi / 160 * 10);
				}
				labelPositions[k].y=labelY;
			}
		}
		//outline of the visible faces
		for (int m=0; m<9; m++) {
			// Outlines the nine edges of the deepest corner's row; each edge number picks a
			// level-0 or level-n line between two edges.
			switch (lineMap[orderIndex[7]][m]) {
				case 0: drawGridLine(canvas, 0, 1, 3, 0, borderPaint); break;
				case 1: drawGridLine(canvas, 0, 0, 2, n, borderPaint); break;
				case 2: drawGridLine(canvas, 0, 1, 3, n, borderPaint); break;
				case 3: drawGridLine(canvas, 0, 0, 2, 0, borderPaint); break;
				case 4: drawGridLine(canvas, 0, 7, 5, 0, borderPaint); break;
				case 5: drawGridLine(canvas, 0, 6, 4, n, borderPaint); break;
				case 6: drawGridLine(canvas, 0, 7, 5, n, borderPaint); break;
				case 7: drawGridLine(canvas, 0, 6, 4, 0, borderPaint); break;
				case 8: drawGridLine(canvas, 0, 0, 4, n, borderPaint); break;
				case 9: drawGridLine(canvas, 0, 0, 4, 0, borderPaint); break;
				case 10: drawGridLine(canvas, 0, 6, 2, 0, borderPaint); break;
				case 11: drawGridLine(canvas, 0, 6, 2, n, borderPaint); break;
				default: break;
			}
		}
		//check whether the touch lies inside the next cell of the path
		if ((stepIndex != stepCount - 1) & (visibleFaces[stepType[stepIndex + 1]] == 1)) {
			int cell=pathIndex[stepIndex + 1];
			// Cross product of diagonal 0-2 and side 0-1, which equals the quad's area when the
			// quad is a parallelogram.
			float cellArea=Math.abs((pathPoints[2][cell][0] - pathPoints[0][cell][0]) * (pathPoints[1][cell][1] - pathPoints[0][cell][1])
					- (pathPoints[2][cell][1] - pathPoints[0][cell][1]) * (pathPoints[1][cell][0] - pathPoints[0][cell][0]));
			areaSum=0;
			if ((hintMode == 1) | (hintFlag == 1)) {
				canvas.drawLine(pathPoints[0][cell][0], pathPoints[0][cell][1], pathPoints[1][cell][0], pathPoints[1][cell][1], highlightPaint);
				canvas.drawLine(pathPoints[1][cell][0], pathPoints[1][cell][1], pathPoints[2][cell][0], pathPoints[2][cell][1], highlightPaint);
				canvas.drawLine(pathPoints[2][cell][0], pathPoints[2][cell][1], pathPoints[3][cell][0], pathPoints[3][cell][1], highlightPaint);
				canvas.drawLine(pathPoints[3][cell][0], pathPoints[3][cell][1], pathPoints[0][cell][0], pathPoints[0][cell][1], highlightPaint);
			}
			// The four triangles between the touch and each side add up to the cell area only for
			// a touch inside. For corners (0,0), (10,0), (10,10), (0,10) the area is 100; a touch
			// at (5,5) gives 25 four times, 100, and is accepted, while (15,5) gives 25, 25, 25
			// and 75, 150, and is rejected.
			for (int k=0; k<3; k++) {
				float part=((touchX - pathPoints[k][cell][0]) * (pathPoints[k + 1][cell][1] - pathPoints[k][cell][1])
						- (touchY - pathPoints[k][cell][1]) * (pathPoints[k + 1][cell][0] - pathPoints[k][cell][0])) / 2;
				areaSum+=Math.abs(part);
			}
			float lastPart=((touchX - pathPoints[3][cell][0]) * (pathPoints[0][cell][1] - pathPoints[3][cell][1])
					- (touchY - pathPoints[3][cell][1]) * (pathPoints[0][cell][0] - pathPoints[3][cell][0])) / 2;
			areaSum+=Math.abs(lastPart);
			cellsToFind=stepCount - 1;
			// The 0.9998 factor absorbs float error for touches on a side; a cell of zero area
			// never counts, and input must be enabled.
			if ((cellArea != 0) & (areaSum * 0.9998 <= cellArea) & (inputEnabled == 1)) {
				stepIndex++;
				score=stepIndex;
				// The last step wins the round: gameWon and the zeroed inputEnabled stop further
				// input, and updateSecond then shows the win text each second.
				if (stepIndex == stepCount - 1) {
					pendingNext=false;
					roundOver=true;
					errorPending=false;
					successTone.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
					if (english) canvas.drawText("WELL DONE!", viewWidth / 2, viewHeight / 2, titlePaint);
					else canvas.drawText("\u00a1CONSEGUIDO!", viewWidth / 2, viewHeight / 2, titlePaint);
					gameWon=1;
					inputEnabled=0;
				}
				else {
					pendingNext=true;
					roundOver=false;
					errorPending=false;
					successTone.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 300);
					if (english) canvas.drawText("GOOD...NEXT!", viewWidth / 2, viewHeight / 2, titlePaint);
					else canvas.drawText("\u00a1BIEN..SIGUIENTE!", viewWidth / 2, viewHeight / 2, titlePaint);
				}
			}
			// Cleared so the same touch is not scored again on the next frame.
			touchX=0;
			touchY=0;
		}
		if (errorPending) {
			errorTone.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 150);
			errorPending=false;
		}
		//numbered labels of the touched cells
		if (showPoints == 1) {
			for (int k=1; k<attemptCount; k++) {
				canvas.drawText(Integer.toString(k), labelPositions[k].x, labelPositions[k].y, numberPaint);
				if (visibleFaces[cellFace[k]] == 1) {
					// The line start differs for one-digit labels, two-digit labels in the top row
					// and bottom-row labels, where the line ends above the text.
					if (k < 10) {
						canvas.drawLine(labelPositions[k].x + Math.round(xdpi / 160 * 7), labelPositions[k].y + Math.round(ydpi / 160 * 7),
								midPoints[k].x, midPoints[k].y, labelLinePaint);
					}
					if ((k >= 10) & (k <= maxCells / 2)) {
						canvas.drawLine(labelPositions[k].x + Math.round(xdpi / 160 * 10), labelPositions[k].y + Math.round(ydpi / 160 * 7),
								midPoints[k].x, midPoints[k].y, labelLinePaint);
					}
					if ((k >= 10) & (k > maxCells / 2)) {
						canvas.drawLine(midPoints[k].x, midPoints[k].y, labelPositions[k].x + Math.round(xdpi / 160 * 10),
								labelPositions[k].y - Math.round(ydpi / 160 * 18), labelLinePaint);
					}
				}
			}
		}
		return true;
	}

	public void noOp() {
	}

	/**
	 * Level 2 gives 3 path cells, 2 of them to find; anything above 3 is capped at 4. The value
	 * takes effect when drawFrame starts the next round.
	 */
	public void setDifficulty(int difficultyLevel) {
		difficulty=difficultyLevel + 1;
		if (difficulty > 4) difficulty=4;
	}
	public void setShowPoints(boolean show) {
		if (show == true) showPoints=1;
		if (show == false) showPoints=0;
	}
	public void setMemorizeTime(int secs) {
		memorizeTime=secs;
	}
	/**
	 * Only a true signal starts a round: counters and flags are reset, one frame is drawn, which
	 * with playing 1 and generateMode 1 loads the size and step count and builds a new path, and
	 * then shuffleColors picks new ring colours and restarts the second count.
	 */
	public void startGame(boolean signal) {
		if (signal==true) {
			playing=1;
			moveCounter=0;
			waiting=false;
			randomMoveCount=0;
			moveDirection=0;
			moveRemaining=0;
			if (maxGridSize > 3) maxGridSize=3;
			if (difficulty > 4) difficulty = 4;
			showPathFlag=1;
			elapsedTicks=0;
			statusMessage="";
			notStarted=false;
			stepIndex=0;
			score=0;
			generateMode=1;
			regenerate=1;
			moveBlocked=true;
			attemptCount=1;
			inputEnabled=1;
			gameOverFlag=0;
			gameWon=0;
			drawScreen();
			shuffleColors();
		}
	}
    	/**
    	 * Draws a full screen only when the surface is valid: clear, status and time text, the
    	 * cube frame, messages, then the score; otherwise nothing is drawn. Returns true either
    	 * way.
    	 */
    	public boolean drawScreen()
	{
		if (surfaceHolder.getSurface().isValid()) {
			canvas=surfaceHolder.lockCanvas();
			// CLEAR wipes the previous frame to transparent before drawing.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Here ydpi is the int field, so ydpi/160 truncates: 700 gives 4, and the text
			// sits at y 120.
			canvas.drawText(statusMessage, (int)Math.round(0.5*width), Math.round(ydpi / 160 * 30), messagePaint);
			if (english) canvas.drawText("Time: " + displaySeconds.toString() + " s.", (int)Math.round(0.5*width), Math.round(ydpi / 160 * 60), timePaint);
			else canvas.drawText("Tiempo: " + displaySeconds.toString() + " s.", (int)Math.round(0.5*width), Math.round(ydpi / 160 * 60), timePaint);
			drawFrame(canvas);
			// Each new hit restarts the message for 200 draws; roundOver suppresses it once the
			// round has ended.
			if (pendingNext) goodMessageTicks=200;
			if ((goodMessageTicks > 0) & (!roundOver)) {
				if (english) canvas.drawText("GOOD...NEXT!", viewWidth / 2, viewHeight / 2, titlePaint);
				else canvas.drawText("BIEN..SIGUIENTE!", viewWidth / 2, viewHeight / 2, titlePaint);
				pendingNext=false;
				goodMessageTicks--;
			}
			if (gameWon == 1) {
				roundOver=true; //stop click-scoring
				goodMessageTicks=0;
				if (english) canvas.drawText("WELL DONE!", viewWidth / 2, viewHeight / 2, titlePaint);
				else canvas.drawText("\u00a1CONSEGUIDO!", viewWidth / 2, viewHeight / 2, titlePaint);
			}
			// Score at the left, followed by "/" and the number of cells to find.
			canvas.drawText(score.toString(), Math.round(xdpi / 160 * 8), Math.round(ydpi / 160 * 60), scorePaint);
			canvas.drawText("/" + cellsToFind.toString(), Math.round(xdpi / 160 * 16), Math.round(ydpi / 160 * 60), counterPaint);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
		return true;
    	}
	/**
	 * Resets the round timer and end-of-round flags and, when regenerate is 1, gives each ring
	 * paint a different colour.
	 */
	private void shuffleColors() {
		elapsedTicks=0;
		paused=false;
		pendingNext=false;
		roundOver=false;
		if (regenerate == 1) {
			// Draws a value for each slot and redraws it until it differs from every earlier slot;
			// after each redraw k restarts, so all earlier slots are checked again and the result
			// is always a permutation of 0 to 5.
			colorOrder[0]=random.nextInt(6);
			int p=0;
			for (int i=1; i<6; i++) {
				p++;
				colorOrder[i]=random.nextInt(6);
				for (int k=0; k<=i; k++) {
					if (i != k) {
						while (colorOrder[i] == colorOrder[k]) {
							colorOrder[i]=random.nextInt(6);
							k=0;
						}
						colorOrder[p]=colorOrder[i];
					}
				}
			}
			//Colors line paints:
			line1Paint.setColor(colorValuesBoxed[colorOrder[0]]);
			line2Paint.setColor(colorValuesBoxed[colorOrder[1]]);
			line3Paint.setColor(colorValuesBoxed[colorOrder[2]]);
			line4Paint.setColor(colorValuesBoxed[colorOrder[3]]);
			line5Paint.setColor(colorValuesBoxed[colorOrder[4]]);
			line6Paint.setColor(colorValuesBoxed[colorOrder[5]]);
		}
	}
	private void pause() {
		paused=true;
	}
	public void onResume() {
		paused=false;
	}
	/**
	 * Called every tick. Outside the hide second it applies the moveMode rotation and redraws; in
	 * the hide second, and before the first game, it runs the random spins that updateSecond waits
	 * for. The blink counter advances in both cases.
	 */
	private void updateFrame() {
		if ((memorizeTime + 1 != elapsedTicks) & !notStarted) {
			switch (moveMode) {
				case 1: model.rotateX(-turnAngle); break;
				case 2: model.rotateX(turnAngle); break;
				case 3: model.rotateY(-turnAngle); break;
				case 4: model.rotateY(turnAngle); break;
			}
			drawScreen();
		}
		else if (((memorizeTime + 1 == elapsedTicks) | notStarted)) {
			//random turning of the cube while the path is hidden
			waiting=true;
			// A new random run starts only once the previous one is done; the counter is set to 5
			// so its first turn happens on this same tick.
			if ((moveCounter == 0) & (moveRemaining == 0)) {
				moveDirection=random.nextInt(4);
				moveRemaining=random.nextInt(99) + 1;
				moveCounter=5;
				randomMoveCount++;
			}
			if ((moveRemaining > 0) & (moveCounter == 5)) {
				switch(moveDirection) {
					case 0: model.rotateY(4); break;
					case 1: model.rotateY(-4); break;
					case 2: model.rotateX(-4); break;
					case 3: model.rotateX(4); break;
				}
				drawScreen();
				moveRemaining--;
				// -1 plus the increment below gives 0, so the next turn comes on the sixth tick.
				moveCounter=-1;
			}
			moveCounter++;
			// waiting is set on every tick of this branch, which holds elapsedTicks at the hide
			// second until more than 10 runs have started.
			if (randomMoveCount > 10) waiting=false;
		}
		// Every 150 ticks the title, message and score paints swap between red and green.
		blinkTicks++;
		if (blinkTicks == 150) {
			if (blinkOn) {
				titlePaint.setColor(Color.GREEN);
				messagePaint.setColor(Color.GREEN);
				scorePaint.setColor(Color.GREEN);
				blinkOn=false;
			}
			else {
				titlePaint.setColor(Color.RED);
				messagePaint.setColor(Color.RED);
				scorePaint.setColor(Color.RED);
				blinkOn=true;
			}
			blinkTicks=0;
		}
	}
    /**
     * Once-per-second phase logic keyed on elapsedTicks; with memorizeTime 15 and showDuration 30:
     * 0 to 15 memorize (countdown 15 to 0), 16 hide and spin, 17 to 47 indicate (30 to 0), 48 time
     * over. Each phase sets input, path visibility and the status text, and redraws.
     */
    private void updateSecond() {
		if ((memorizeTime >= elapsedTicks) & (!notStarted)) { //MEMORIZE PATH
			inputEnabled=0;
			showPathFlag=1;
			hintFlag=1;
			drawScreen();
			displaySeconds=memorizeTime - elapsedTicks;
			statusMessage = english ? "MEMORIZE THE PATH!" : "\u00a1MEMORIZA EL RECORRIDO!";
		}
		// Fires every second while elapsedTicks is held here, until the random spin in updateFrame
		// clears waiting.
		if ((memorizeTime + 1 == elapsedTicks) & (!notStarted)) { //HIDE PATH
			inputEnabled=0;
			showPathFlag=0;
			hintFlag=0;
			drawScreen();
			displaySeconds=showDuration;
			statusMessage = english ? "Wait a moment!" : "\u00a1Espere un momento!";
		}
		// Skipped once the game is over or won, so input stays off.
		if ((memorizeTime + 1 < elapsedTicks) & (memorizeTime + 2 + showDuration >= elapsedTicks) & (!notStarted) & (gameOverFlag == 0) & (gameWon == 0)) { //INDICATE PATH
			inputEnabled=1;
			showPathFlag=0;
			drawScreen();
			displaySeconds=memorizeTime + 2 + showDuration - elapsedTicks;
			statusMessage = english ? "SHOW THE PATH!" : "\u00a1INDIQUE EL CAMINO!";
		}
		// pause stops the count here, so the time-over state stays on screen.
		if ((memorizeTime + 3 + showDuration == elapsedTicks) & (!notStarted)) { //TIME OVER
			inputEnabled=0;
			showPathFlag=1;
			drawScreen();
			pendingNext=false;
			roundOver=true;
			statusMessage = english ? "TIME OVER!" : "\u00a1FINALIZ\u00d3 EL TIEMPO!";
			pause();
		}
		// gameOverFlag is 1 from construction until a game starts, and again after the attempt
		// limit, so this runs every second in those states.
		if (gameOverFlag == 1) {
			inputEnabled=0;
			showPathFlag=1;
			drawScreen();
			if (english) statusMessage = "Press NEW to start!";
			else statusMessage = "\u00a1Presione NUEVO para comenzar!";
			pause();
		}
		if (gameWon == 1) { //END OF ALL STEPS
			inputEnabled=0;
			showPathFlag=1;
			drawScreen();
			if (!notStarted) statusMessage = english ? "WELL DONE!" : "\u00a1CONSEGUIDO!";
			else {
				if (english) statusMessage = "Press NEW to start!";
				else statusMessage = "\u00a1Pulse NUEVO para comenzar!";
			}
			pause();
		}
		// The only place the round clock advances.
		if ((!waiting) & (!notStarted) & (!paused)) elapsedTicks++;
	}
	public void setShowDuration(int duration) {
		showDuration=duration;
	}
	/**
	 * Caps difficulty at 7 only for a grid of size 2; always returns true.
	 */
	public boolean limitDifficulty() {
		if ((maxGridSize == 2) && (difficulty > 7)) difficulty=7;
		return true;
	}
	/**
	 * Handles a touch: when touched is true and input is on, scans every cell of the deepest
	 * corner's three faces for the one containing touchX/touchY, records it as attempt
	 * attemptCount and redraws, which lets drawFrame test the same touch against the path. Always
	 * returns true and clears the touch.
	 */
	public boolean evaluateAnswer(boolean touched) {
		// Every call arms the error tone. A hit found by drawFrame during the drawScreen below
		// clears it. Otherwise the next frame plays it. When touched is false, the tone still plays.
		errorPending=true;
		float slotPart, cellPart, cellArea;
		if (touched == true) {
			// With maxCells 30, touches fill slots 1 to 30; the next touch finds attemptCount 31
			// and ends the game, and the zeroed inputEnabled keeps it out of the recording block
			// below.
			if (attemptCount > maxCells) {
				inputEnabled=0;
				showPathFlag=1;
				drawScreen();
				statusMessage = english ? "MAXIMUM ATTEMPTS!" : "\u00a1M\u00c1XIMOS INTENTOS!";
				errorTone.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 150);
				errorTone.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 150);
				pause();
				pendingNext=false;
				roundOver=true;
				gameOverFlag=1;
			}
			if (inputEnabled == 1) {
				areaSum=0;
				candidatePoints[0][0][0]=pointGrid[0][0][0][0][0][0];
				candidatePoints[0][0][1]=pointGrid[0][0][0][0][0][1];
				candidatePoints[1][0][0]=pointGrid[0][0][0][1][0][0];
				candidatePoints[1][0][1]=pointGrid[0][0][0][1][0][1];
				candidatePoints[2][0][0]=pointGrid[0][1][0][1][0][0];
				candidatePoints[2][0][1]=pointGrid[0][1][0][1][0][1];
				candidatePoints[3][0][0]=pointGrid[0][1][0][0][0][0];
				candidatePoints[3][0][1]=pointGrid[0][1][0][0][0][1];
				for (int i=0; i < 3; i++) {
					slotPart=((touchX - candidatePoints[i][0][0]) * (candidatePoints[i+1][0][1] - candidatePoints[i][0][1]) - (touchY - candidatePoints[i][0][1]) * (candidatePoints[i+1][0][0] - candidatePoints[i][0][0])) / 2;
					areaSum+=Math.abs(slotPart);
				}
				slotPart=((touchX - candidatePoints[3][0][0]) * (candidatePoints[0][0][1] - candidatePoints[3][0][1]) - (touchY - candidatePoints[3][0][1]) * (candidatePoints[0][0][0] - candidatePoints[3][0][0])) / 2;
				cellPart=Math.abs(slotPart);
				// For each cell (x, y) of each selected face, the quad goes into slot attemptCount
				// and is tested; a match is copied to bestCandidate, so when a touch lies on a
				// shared side the last match in scan order wins.
				for (int x=0; x < gridSize; x++) {
					for (int y=0; y < gridSize; y++) {
						// Each deepest corner selects three faces, matching the faces visibleFaces
						// marks. Corner 0 tests faces 0, 3 and 9, which map to visibleFaces 5, 3
						// and 0.
						if ((orderIndex[7] == 0) | (orderIndex[7] == 1) | (orderIndex[7] == 2) | (orderIndex[7] == 3)) {
							candidatePoints[0][attemptCount][0]=pointGrid[0][x][0][y][0][0];
							candidatePoints[0][attemptCount][1]=pointGrid[0][x][0][y][0][1];
							candidatePoints[1][attemptCount][0]=pointGrid[0][x][0][y + 1][0][0];
							candidatePoints[1][attemptCount][1]=pointGrid[0][x][0][y + 1][0][1];
							candidatePoints[2][attemptCount][0]=pointGrid[0][x + 1][0][y + 1][0][0];
							candidatePoints[2][attemptCount][1]=pointGrid[0][x + 1][0][y + 1][0][1];
							candidatePoints[3][attemptCount][0]=pointGrid[0][x + 1][0][y][0][0];
							candidatePoints[3][attemptCount][1]=pointGrid[0][x + 1][0][y][0][1];
							areaSum=0;
							cellArea=Math.abs((candidatePoints[2][attemptCount][0] - candidatePoints[0][attemptCount][0]) * (candidatePoints[1][attemptCount][1] - candidatePoints[0][attemptCount][1]) - (candidatePoints[2][attemptCount][1] - candidatePoints[0][attemptCount][1]) * (candidatePoints[1][attemptCount][0] - candidatePoints[0][attemptCount][0]));
							for (int i=0; i < 3; i++) {
								cellPart=((touchX - candidatePoints[i][attemptCount][0]) * (candidatePoints[i+1][attemptCount][1] - candidatePoints[i][attemptCount][1]) - (touchY - candidatePoints[i][attemptCount][1]) * (candidatePoints[i+1][attemptCount][0] - candidatePoints[i][attemptCount][0])) / 2;
								areaSum+=Math.abs(cellPart);
							}
							cellPart=((touchX - candidatePoints[3][attemptCount][0]) * (candidatePoints[0][attemptCount][1] - candidatePoints[3][attemptCount][1]) - (touchY - candidatePoints[3][attemptCount][1]) * (candidatePoints[0][attemptCount][0] - candidatePoints[3][attemptCount][0])) / 2;
							areaSum+=Math.abs(cellPart);
							// Unlike drawFrame's one-sided test, a match needs the triangle sum
							// within 0.02% of the cell area on both sides.
							if (((areaSum * 0.9998) < cellArea) & ((areaSum * 1.0002) > cellArea)) {
								cellHit=1;
								// Stored as the visibleFaces index of face 0, so the drawing pass
								// checks that face's current visibility before filling the cell.
								cellFace[attemptCount]=5;
								bestCandidate[0][0]=candidatePoints[0][attemptCount][0];
								bestCandidate[0][1]=candidatePoints[0][attemptCount][1];
								bestCandidate[1][0]=candidatePoints[1][attemptCount][0];
								bestCandidate[1][1]=candidatePoints[1][attemptCount][1];
								bestCandidate[2][0]=candidatePoints[2][attemptCount][0];
								bestCandidate[2][1]=candidatePoints[2][attemptCount][1];
								bestCandidate[3][0]=candidatePoints[3][attemptCount][0];
								bestCandidate[3][1]=candidatePoints[3][attemptCount][1];
								// x, face number and y go into the three slices of cellIndexTable
								// for the drawing pass.
								cellIndexTable[attemptCount][0][0]=x;
								cellIndexTable[0][attemptCount][0]=0;
								cellIndexTable[0][0][attemptCount]=y;
							}
						}
						// Faces 4, 1, 3, 9 and 10 below repeat the same test, each storing its own
						// visibleFaces index (4, 1, 3, 0, 2) and face number.
						if ((orderIndex[7] == 4) | (orderIndex[7] == 5) | (orderIndex[7] == 6) | (orderIndex[7] == 7)) {
							candidatePoints[0][attemptCount][0]=pointGrid[0][x][4][y][0][0];
							candidatePoints[0][attemptCount][1]=pointGrid[0][x][4][y][0][1];
							candidatePoints[1][attemptCount][0]=pointGrid[0][x][4][y + 1][0][0];
							candidatePoints[1][attemptCount][1]=pointGrid[0][x][4][y + 1][0][1];
							candidatePoints[2][attemptCount][0]=pointGrid[0][x + 1][4][y + 1][0][0];
							candidatePoints[2][attemptCount][1]=pointGrid[0][x + 1][4][y + 1][0][1];
							candidatePoints[3][attemptCount][0]=pointGrid[0][x + 1][4][y][0][0];
							candidatePoints[3][attemptCount][1]=pointGrid[0][x + 1][4][y][0][1];
							areaSum=0;
							cellArea=Math.abs((candidatePoints[2][attemptCount][0] - candidatePoints[0][attemptCount][0]) * (candidatePoints[1][attemptCount][1] - candidatePoints[0][attemptCount][1]) - (candidatePoints[2][attemptCount][1] - candidatePoints[0][attemptCount][1]) * (candidatePoints[1][attemptCount][0] - candidatePoints[0][attemptCount][0]));
							for (int i=0; i < 3; i++) {
								cellPart=((touchX - candidatePoints[i][attemptCount][0]) * (candidatePoints[i+1][attemptCount][1] - candidatePoints[i][attemptCount][1]) - (touchY - candidatePoints[i][attemptCount][1]) * (candidatePoints[i+1][attemptCount][0] - candidatePoints[i][attemptCount][0])) / 2;
								areaSum+=Math.abs(cellPart);
							}
							cellPart=((touchX - candidatePoints[3][attemptCount][0]) * (candidatePoints[0][attemptCount][1] - candidatePoints[3][attemptCount][1]) - (touchY - candidatePoints[3][attemptCount][1]) * (candidatePoints[0][attemptCount][0] - candidatePoints[3][attemptCount][0])) / 2;
							areaSum+=Math.abs(cellPart);
							if (((areaSum * 0.9998) < cellArea) & ((areaSum * 1.0002) > cellArea)) {
								cellHit=1;
								cellFace[attemptCount]=4;
								bestCandidate[0][0]=candidatePoints[0][attemptCount][0];
								bestCandidate[0][1]=candidatePoints[0][attemptCount][1];
								bestCandidate[1][0]=candidatePoints[1][attemptCount][0];
								bestCandidate[1][1]=candidatePoints[1][attemptCount][1];
								bestCandidate[2][0]=candidatePoints[2][attemptCount][0];
								bestCandidate[2][1]=candidatePoints[2][attemptCount][1];
								bestCandidate[3][0]=candidatePoints[3][attemptCount][0];
								bestCandidate[3][1]=candidatePoints[3][attemptCount][1];
								cellIndexTable[attemptCount][0][0]=x;
								cellIndexTable[0][attemptCount][0]=4;
								cellIndexTable[0][0][attemptCount]=y;
							}
						}
						if ((orderIndex[7] == 1) | (orderIndex[7] == 2) | (orderIndex[7] == 5) | (orderIndex[7] == 6)) {
							candidatePoints[0][attemptCount][0]=pointGrid[0][x][1][y][0][0];
							candidatePoints[0][attemptCount][1]=pointGrid[0][x][1][y][0][1];
							candidatePoints[1][attemptCount][0]=pointGrid[0][x][1][y + 1][0][0];
							candidatePoints[1][attemptCount][1]=pointGrid[0][x][1][y + 1][0][1];
							candidatePoints[2][attemptCount][0]=pointGrid[0][x + 1][1][y + 1][0][0];
							candidatePoints[2][attemptCount][1]=pointGrid[0][x + 1][1][y + 1][0][1];
							candidatePoints[3][attemptCount][0]=pointGrid[0][x + 1][1][y][0][0];
							candidatePoints[3][attemptCount][1]=pointGrid[0][x + 1][1][y][0][1];
							areaSum=0;
							cellArea=Math.abs((candidatePoints[2][attemptCount][0] - candidatePoints[0][attemptCount][0]) * (candidatePoints[1][attemptCount][1] - candidatePoints[0][attemptCount][1]) - (candidatePoints[2][attemptCount][1] - candidatePoints[0][attemptCount][1]) * (candidatePoints[1][attemptCount][0] - candidatePoints[0][attemptCount][0]));
							for (int i=0; i < 3; i++) {
								cellPart=((touchX - candidatePoints[i][attemptCount][0]) * (candidatePoints[i+1][attemptCount][1] - candidatePoints[i][attemptCount][1]) - (touchY - candidatePoints[i][attemptCount][1]) * (candidatePoints[i+1][attemptCount][0] - candidatePoints[i][attemptCount][0])) / 2;
								areaSum+=Math.abs(cellPart);
							}
							cellPart=((touchX - candidatePoints[3][attemptCount][0]) * (candidatePoints[0][attemptCount][1] - candidatePoints[3][attemptCount][1]) - (touchY - candidatePoints[3][attemptCount][1]) * (candidatePoints[0][attemptCount][0] - candidatePoints[3][attemptCount][0])) / 2;
							areaSum+=Math.abs(cellPart);
							if (((areaSum * 0.9998) < cellArea) & ((areaSum * 1.0002) > cellArea)) {
								cellHit=1;
								cellFace[attemptCount]=1;
								bestCandidate[0][0]=candidatePoints[0][attemptCount][0];
								bestCandidate[0][1]=candidatePoints[0][attemptCount][1];
								bestCandidate[1][0]=candidatePoints[1][attemptCount][0];
								bestCandidate[1][1]=candidatePoints[1][attemptCount][1];
								bestCandidate[2][0]=candidatePoints[2][attemptCount][0];
								bestCandidate[2][1]=candidatePoints[2][attemptCount][1];
								bestCandidate[3][0]=candidatePoints[3][attemptCount][0];
								bestCandidate[3][1]=candidatePoints[3][attemptCount][1];
								cellIndexTable[attemptCount][0][0]=x;
								cellIndexTable[0][attemptCount][0]=1;
								cellIndexTable[0][0][attemptCount]=y;
							}
						}
						if ((orderIndex[7] == 3) | (orderIndex[7] == 0) | (orderIndex[7] == 7) | (orderIndex[7] == 4)) {
							candidatePoints[0][attemptCount][0]=pointGrid[0][x][3][y][0][0];
							candidatePoints[0][attemptCount][1]=pointGrid[0][x][3][y][0][1];
							candidatePoints[1][attemptCount][0]=pointGrid[0][x][3][y + 1][0][0];
							candidatePoints[1][attemptCount][1]=pointGrid[0][x][3][y + 1][0][1];
							candidatePoints[2][attemptCount][0]=pointGrid[0][x + 1][3][y + 1][0][0];
							candidatePoints[2][attemptCount][1]=pointGrid[0][x + 1][3][y + 1][0][1];
							candidatePoints[3][attemptCount][0]=pointGrid[0][x + 1][3][y][0][0];
							candidatePoints[3][attemptCount][1]=pointGrid[0][x + 1][3][y][0][1];
							areaSum=0;
							cellArea=Math.abs((candidatePoints[2][attemptCount][0] - candidatePoints[0][attemptCount][0]) * (candidatePoints[1][attemptCount][1] - candidatePoints[0][attemptCount][1]) - (candidatePoints[2][attemptCount][1] - candidatePoints[0][attemptCount][1]) * (candidatePoints[1][attemptCount][0] - candidatePoints[0][attemptCount][0]));
							for (int i=0; i < 3; i++) {
								cellPart=((touchX - candidatePoints[i][attemptCount][0]) * (candidatePoints[i+1][attemptCount][1] - candidatePoints[i][attemptCount][1]) - (touchY - candidatePoints[i][attemptCount][1]) * (candidatePoints[i+1][attemptCount][0] - candidatePoints[i][attemptCount][0])) / 2;
								areaSum+=Math.abs(cellPart);
							}
							cellPart=((touchX - candidatePoints[3][attemptCount][0]) * (candidatePoints[0][attemptCount][1] - candidatePoints[3][attemptCount][1]) - (touchY - candidatePoints[3][attemptCount][1]) * (candidatePoints[0][attemptCount][0] - candidatePoints[3][attemptCount][0])) / 2;
							areaSum+=Math.abs(cellPart);
							if (((areaSum * 0.9998) < cellArea) & ((areaSum * 1.0002) > cellArea)) {
								cellHit=1;
								cellFace[attemptCount]=3;
								bestCandidate[0][0]=candidatePoints[0][attemptCount][0];
								bestCandidate[0][1]=candidatePoints[0][attemptCount][1];
								bestCandidate[1][0]=candidatePoints[1][attemptCount][0];
								bestCandidate[1][1]=candidatePoints[1][attemptCount][1];
								bestCandidate[2][0]=candidatePoints[2][attemptCount][0];
								bestCandidate[2][1]=candidatePoints[2][attemptCount][1];
								bestCandidate[3][0]=candidatePoints[3][attemptCount][0];
								bestCandidate[3][1]=candidatePoints[3][attemptCount][1];
								cellIndexTable[attemptCount][0][0]=x;
								cellIndexTable[0][attemptCount][0]=3;
								cellIndexTable[0][0][attemptCount]=y;
							}
						}
						if ((orderIndex[7] == 0) | (orderIndex[7] == 1) | (orderIndex[7] == 4) | (orderIndex[7] == 5)) {
							candidatePoints[0][attemptCount][0]=pointGrid[0][x][9][y][0][0];
							candidatePoints[0][attemptCount][1]=pointGrid[0][x][9][y][0][1];
							candidatePoints[1][attemptCount][0]=pointGrid[0][x][9][y + 1][0][0];
							candidatePoints[1][attemptCount][1]=pointGrid[0][x][9][y + 1][0][1];
							candidatePoints[2][attemptCount][0]=pointGrid[0][x + 1][9][y + 1][0][0];
							candidatePoints[2][attemptCount][1]=pointGrid[0][x + 1][9][y + 1][0][1];
							candidatePoints[3][attemptCount][0]=pointGrid[0][x + 1][9][y][0][0];
							candidatePoints[3][attemptCount][1]=pointGrid[0][x + 1][9][y][0][1];
							areaSum=0;
							cellArea=Math.abs((candidatePoints[2][attemptCount][0] - candidatePoints[0][attemptCount][0]) * (candidatePoints[1][attemptCount][1] - candidatePoints[0][attemptCount][1]) - (candidatePoints[2][attemptCount][1] - candidatePoints[0][attemptCount][1]) * (candidatePoints[1][attemptCount][0] - candidatePoints[0][attemptCount][0]));
							for (int i=0; i < 3; i++) {
								cellPart=((touchX - candidatePoints[i][attemptCount][0]) * (candidatePoints[i+1][attemptCount][1] - candidatePoints[i][attemptCount][1]) - (touchY - candidatePoints[i][attemptCount][1]) * (candidatePoints[i+1][attemptCount][0] - candidatePoints[i][attemptCount][0])) / 2;
								areaSum+=Math.abs(cellPart);
							}
							cellPart=((touchX - candidatePoints[3][attemptCount][0]) * (candidatePoints[0][attemptCount][1] - candidatePoints[3][attemptCount][1]) - (touchY - candidatePoints[3][attemptCount][1]) * (candidatePoints[0][attemptCount][0] - candidatePoints[3][attemptCount][0])) / 2;
							areaSum+=Math.abs(cellPart);
							if (((areaSum * 0.9998) < cellArea) & ((areaSum * 1.0002) > cellArea)) {
								cellHit=1;
								cellFace[attemptCount]=0;
								bestCandidate[0][0]=candidatePoints[0][attemptCount][0];
								bestCandidate[0][1]=candidatePoints[0][attemptCount][1];
								bestCandidate[1][0]=candidatePoints[1][attemptCount][0];
								bestCandidate[1][1]=candidatePoints[1][attemptCount][1];
								bestCandidate[2][0]=candidatePoints[2][attemptCount][0];
								bestCandidate[2][1]=candidatePoints[2][attemptCount][1];
								bestCandidate[3][0]=candidatePoints[3][attemptCount][0];
								bestCandidate[3][1]=candidatePoints[3][attemptCount][1];
								cellIndexTable[attemptCount][0][0]=x;
								cellIndexTable[0][attemptCount][0]=9;
								cellIndexTable[0][0][attemptCount]=y;
							}
						}
						if ((orderIndex[7] == 2) | (orderIndex[7] == 3) | (orderIndex[7] == 6) | (orderIndex[7] == 7)) {
							candidatePoints[0][attemptCount][0]=pointGrid[0][x][10][y][0][0];
							candidatePoints[0][attemptCount][1]=pointGrid[0][x][10][y][0][1];
							candidatePoints[1][attemptCount][0]=pointGrid[0][x][10][y + 1][0][0];
							candidatePoints[1][attemptCount][1]=pointGrid[0][x][10][y + 1][0][1];
							candidatePoints[2][attemptCount][0]=pointGrid[0][x + 1][10][y + 1][0][0];
							candidatePoints[2][attemptCount][1]=pointGrid[0][x + 1][10][y + 1][0][1];
							candidatePoints[3][attemptCount][0]=pointGrid[0][x + 1][10][y][0][0];
							candidatePoints[3][attemptCount][1]=pointGrid[0][x + 1][10][y][0][1];
							areaSum=0;
							cellArea=Math.abs((candidatePoints[2][attemptCount][0] - candidatePoints[0][attemptCount][0]) * (candidatePoints[1][attemptCount][1] - candidatePoints[0][attemptCount][1]) - (candidatePoints[2][attemptCount][1] - candidatePoints[0][attemptCount][1]) * (candidatePoints[1][attemptCount][0] - candidatePoints[0][attemptCount][0]));
							for (int i=0; i < 3; i++) {
								cellPart=((touchX - candidatePoints[i][attemptCount][0]) * (candidatePoints[i+1][attemptCount][1] - candidatePoints[i][attemptCount][1]) - (touchY - candidatePoints[i][attemptCount][1]) * (candidatePoints[i+1][attemptCount][0] - candidatePoints[i][attemptCount][0])) / 2;
								areaSum+=Math.abs(cellPart);
							}
							cellPart=((touchX - candidatePoints[3][attemptCount][0]) * (candidatePoints[0][attemptCount][1] - candidatePoints[3][attemptCount][1]) - (touchY - candidatePoints[3][attemptCount][1]) * (candidatePoints[0][attemptCount][0] - candidatePoints[3][attemptCount][0])) / 2;
							areaSum+=Math.abs(cellPart);
							if (((areaSum * 0.9998) < cellArea) & ((areaSum * 1.0002) > cellArea)) {
								cellHit=1;
								cellFace[attemptCount]=2;
								bestCandidate[0][0]=candidatePoints[0][attemptCount][0];
								bestCandidate[0][1]=candidatePoints[0][attemptCount][1];
								bestCandidate[1][0]=candidatePoints[1][attemptCount][0];
								bestCandidate[1][1]=candidatePoints[1][attemptCount][1];
								bestCandidate[2][0]=candidatePoints[2][attemptCount][0];
								bestCandidate[2][1]=candidatePoints[2][attemptCount][1];
								bestCandidate[3][0]=candidatePoints[3][attemptCount][0];
								bestCandidate[3][1]=candidatePoints[3][attemptCount][1];
								cellIndexTable[attemptCount][0][0]=x;
								cellIndexTable[0][attemptCount][0]=10;
								cellIndexTable[0][0][attemptCount]=y;
							}
						}
					}
				}
				// A hit restores the matching quad into the slot, since later candidates overwrote
				// it, and takes the slot; a touch in no cell leaves attemptCount unchanged.
				if (cellHit == 1) {
					candidatePoints[0][attemptCount][0]=bestCandidate[0][0];
					candidatePoints[0][attemptCount][1]=bestCandidate[0][1];
					candidatePoints[1][attemptCount][0]=bestCandidate[1][0];
					candidatePoints[1][attemptCount][1]=bestCandidate[1][1];
					candidatePoints[2][attemptCount][0]=bestCandidate[2][0];
					candidatePoints[2][attemptCount][1]=bestCandidate[2][1];
					candidatePoints[3][attemptCount][0]=bestCandidate[3][0];
					candidatePoints[3][attemptCount][1]=bestCandidate[3][1];
					cellHit=0;
					// Any touch inside a visible cell is recorded, right or wrong. cellHit is
					// reset so the next call starts clean.
					attemptCount++;
				}
			}
			// Redrawing runs drawFrame's path test with the same touch, which clears errorPending
			// on a hit.
			drawScreen();
		}
		// Cleared here as well because drawFrame clears the touch only when its path test runs.
		touchX=0; touchY=0;
		return true;
	}
	/**
	 * Restarts the round on the stored path: generateMode 0 keeps pathIndex and pathType,
	 * regenerate 0 keeps the ring colours, and playing 0 keeps the current grid size and step
	 * count.
	 */
	public void resetGame() {
		playing=0;
		if (maxGridSize > 3) maxGridSize=3;
		if (difficulty > 4) difficulty=4;
		showPathFlag=1;
		elapsedTicks=0;
		if (!notStarted) statusMessage = "";
		stepIndex=0;
		score=0;
		generateMode=0;
		regenerate=0;
		moveBlocked=true;
		attemptCount=1;
		inputEnabled=1;
		moveCounter=0;
		waiting=false;
		randomMoveCount=0;
		moveDirection=0;
		moveRemaining=0;
		gameOverFlag=0;
		gameWon=0;
		notStarted=false;
		drawScreen();
		shuffleColors();
	}
}
