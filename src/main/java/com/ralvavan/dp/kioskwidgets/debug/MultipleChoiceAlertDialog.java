/*
 * Builds a multi-choice AlertDialog from an ordered list of labels and maps the checked labels
 * back to objects of type T. getDialog sets the items, pre-checks the given labels and records
 * their positions. onClick keeps that position list in step with the user's ticks. onDismiss turns
 * the positions into objects through the label map and passes them to the result listener. The
 * builder keeps this state between calls, so each getDialog call resets the selection and the
 * listener set last is the one notified.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipleChoiceAlertDialog<T> extends android.app.AlertDialog.Builder implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener
{

    private static final String DEFAULT_TITLE = "Please choose";

    private String _title;

    /**
     * Indexes into _orderedAvailableChoices of the checked items, kept in the order they were
     * checked.
     */
    List<Integer> _selectedPosition = null;
    LinkedList<String> _orderedAvailableChoices = null;
    Map<String, T> _choiceToFinalObject = null;

    private OnMultipleChoiceResultListener<T> _onMultipleChoiceResultListener = null;

    public MultipleChoiceAlertDialog(Context context)
    {
        super(context);
        init(DEFAULT_TITLE);
    }

    /**
     * Constructeur.
     * 
     * @param context
     *            le contexte d'instantiation.
     * @param title
     *            le titre par défaut.
     */
    public MultipleChoiceAlertDialog(Context context, String title)
    {
        super(context);
        init(title);
    }

    private void init(String title)
    {
        _orderedAvailableChoices = new LinkedList<String>();
        _selectedPosition = new ArrayList<Integer>();
        _title = title;
    }

    /**
     * Retourne la {@link AlertDialog} associée.
     * 
     * @param orderedAvailableChoices
     *            la liste ordonnée des choix disponible, qu'il faut afficher.
     * @param checkeds
     * @param choiceToObject
     */
    public AlertDialog getDialog(LinkedList<String> orderedAvailableChoices, List<String> checkeds, Map<String, T> choiceToObject,
            DialogInterface.OnDismissListener onDismissListener, OnMultipleChoiceResultListener<T> onResultListener)
    {
        this._orderedAvailableChoices = orderedAvailableChoices;
        this._choiceToFinalObject = choiceToObject;

        LinkedList<Boolean> checkedsBoolean = new LinkedList<Boolean>();

        // Clears positions left over from an earlier dialog built by this same builder.
        _selectedPosition.clear();

        for (String choices : orderedAvailableChoices)
        {
            if (checkeds.contains(choices))
            {
                checkedsBoolean.add(true);
            }
            else
            {
                checkedsBoolean.add(false);
            }
        }

        // E.g. choices ["A","B","C"] with checkeds ["C"] give checkedArray [false,false,true] and
        // positions [2].
        CharSequence[] labelList = orderedAvailableChoices.toArray(new CharSequence[orderedAvailableChoices.size()]);
        Boolean[] checkedList = checkedsBoolean.toArray(new Boolean[checkedsBoolean.size()]);

        boolean[] checkedArray = new boolean[checkedList.length];
        for (int n = 0; n < checkedList.length; n++)
        {
            checkedArray[n] = checkedList[n];
            if (checkedList[n])
            {
                _selectedPosition.add(n);
            }
        }

        super.setTitle(_title);
        setMultiChoiceItems(labelList, checkedArray, this);

        final AlertDialog dialog = create();

        // A dismiss listener passed in replaces this builder's own, so onDismiss below, and with
        // it the result listener, is not reached through this dialog.
        if (onDismissListener == null)
            dialog.setOnDismissListener(this);
        else
            dialog.setOnDismissListener(onDismissListener);

        if (onResultListener != null)
        {
            setOnMultipleChoiceDismiss(onResultListener);
        }

        return dialog;
    }

    /**
     * Retourne le texte du titre du dialog.
     * 
     * @return Le texte du titre.
     */
    public String getTitle()
    {
        return _title;
    }

    /**
     * Sets the title.
     * 
     * @param title
     *            the title to set
     */
    public void setTitle(String title)
    {
        this._title = title;
    }

    /**
     * Définit l'écouteur qui reçoit les choix sélectionnés à la fermeture du dialog.
     * 
     * @param listener
     *            l'écouteur du résultat.
     */
    public void setOnMultipleChoiceDismiss(OnMultipleChoiceResultListener<T> listener)
    {
        this._onMultipleChoiceResultListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        if (isChecked)
        {
            _selectedPosition.add(which);
        }
        else
        {
            if (_selectedPosition.contains(which))
            {
                // Removes by value; remove(int) would remove by index instead.
                _selectedPosition.remove(Integer.valueOf(which));
            }
        }
    }

    /**
     * Retourne la liste des élément sélectionné.
     * 
     * @return la liste des élément sélectionné.
     */
    public List<Integer> getSelected()
    {
        // Returns the live list, not a copy, so callers see later ticks.
        return _selectedPosition;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (_onMultipleChoiceResultListener != null)
        {
            _onMultipleChoiceResultListener.onMultipleChoiceResult(getChoosen());
        }
    }

    /**
     * Walks the choices in display order, so the result follows list order, not tick order; e.g.
     * ticks on 2 then 0 over ["A","B","C"] give the objects for A then C. Labels missing from the
     * map are skipped.
     */
    private LinkedList<T> getChoosen()
    {
        LinkedList<T> choosen = new LinkedList<T>();

        int i = -1;
        for (String choice : _orderedAvailableChoices)
        {
            i++;
            if (_selectedPosition.contains(i) && _choiceToFinalObject.containsKey(choice))
            {
                choosen.add(_choiceToFinalObject.get(choice));
            }
        }

        return choosen;
    }
}
