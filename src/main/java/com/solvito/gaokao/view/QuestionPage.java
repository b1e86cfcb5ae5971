package com.solvito.gaokao.view;

/**
 * A page of the paper or the analysis pager, as its adapter redraws it.
 */
public interface QuestionPage {

	/** Applies the current night mode and font size. */
	void refreshModeUI();

	/** Shows the stem (in the analysis also the right answer) with its pictures. */
	void refreshPicViews();

	/** Shows the options alone, before the stem is asked for. */
	void refreshChoice();
}
