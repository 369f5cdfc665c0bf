/*
 * Lazily created singleton that maps a quiz element type string to the matching element
 * implementation.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;

public class LEElementQuizFactory
{
	private static LEElementQuizFactory _instance;

	private LEElementQuizFactory()
	{

	}

	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static LEElementQuizFactory getInstance()
	{
		if (_instance == null)
		{
			_instance = new LEElementQuizFactory();
		}
		return _instance;
	}

	public ILEElementQuiz createLEElementQuiz(String elementType, Context context, LEElementQuizz LEElementQuiz)
	{
		ILEElementQuiz layoutElementQuiz = null;
		// Matching ignores case, and both "multichoice" and "choices" give LEMultiChoice. Any
		// other type returns null, and a null type throws NullPointerException.
		if (elementType.equalsIgnoreCase("multichoice") || elementType.equalsIgnoreCase("choices"))
		{
			layoutElementQuiz = new LEMultiChoice(context, LEElementQuiz);
		}
		else if (elementType.equalsIgnoreCase("textChoice"))
		{
			layoutElementQuiz = new LETextChoice(context, LEElementQuiz);
		}
		else if (elementType.equalsIgnoreCase("checkboxes"))
		{
			layoutElementQuiz = new LECheckbox(context, LEElementQuiz);
		}
		else if (elementType.equalsIgnoreCase("freeText"))
		{
			layoutElementQuiz = new LEFreeText(context, LEElementQuiz);
		}
		return layoutElementQuiz;
	}
}
