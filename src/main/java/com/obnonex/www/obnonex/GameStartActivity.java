package com.obnonex.www.obnonex;

/**
 * The puzzle screen under the name the game screen starts it by: start(context) opens
 * PuzzleActivity on the game's current puzzle.
 */
public abstract class GameStartActivity extends PuzzleActivity {
}
