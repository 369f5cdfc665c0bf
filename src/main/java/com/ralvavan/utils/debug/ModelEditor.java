/*
 * Shows the fields of the object held in sRef as an editable list and writes edits back through
 * reflection. Callers must set sRef and sRefresher before starting the activity, and both are
 * cleared once it finishes. The adapter collects every non-final field declared along the object's
 * class hierarchy, and each row shows the field's name, type and current value. Tapping a value
 * opens a dialog whose editor getSelector picks from the value's runtime class and the field's
 * annotations. Confirming stores the new value, runs sRefresher and invalidates the list so every
 * row re-reads its field.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.framework.utils.annotations.EnumIntEntry;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ModelEditor extends Activity
{
    /**
     * Object whose fields are listed and edited; every read and write in the adapter goes through
     * this static reference, so only one model can be edited at a time.
     */
    public static Object sRef = null;
    /**
     * Run after each successful write so the owner of sRef can react to the change.
     */
    public static Runnable sRefresher = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Both statics are required up front: the adapter reads sRef while building its field
        // list, and the OK handler runs sRefresher.
        if( sRef == null || sRefresher == null )
        {
            throw new RuntimeException( "ModelEditor called without setting _ref or _refresher" );
        }

        // The anonymous ListView subclass sets its adapter in an instance initializer, so the
        // adapter is built here, after the null check above.
        setContentView( new ListView( this ){
            {
                setAdapter( new ModelEditorAdaptor() );
            }
        } );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The references are cleared once the screen is finished (not when it is only stopped or
        // recreated), so they must be set again before each launch.
        if( isFinishing() )
        {
            sRef = null;
            sRefresher = null;
        }
    }

    private static boolean isColorField(Field field) {
        return field.getType() == int.class && field.getAnnotation(ColorInt.class) != null;
    }

    private static boolean isEnumInt(Field field) {
        return field.getType() == int.class && field.getAnnotation(EnumInt.class) != null;
    }

    private class ModelEditorAdaptor extends BaseAdapter
    {
        /**
         * Fields in display order: those of the runtime class first, then those of each superclass
         * in turn.
         */
        List<Field> _fields = new ArrayList<Field>();

        public ModelEditorAdaptor()
        {
            Class clazz = sRef.getClass();

            // Collect the fields of every class in the hierarchy, stopping before Object
            while ( clazz.getSuperclass() != null )
            {
                addAllFields( clazz );
                clazz = clazz.getSuperclass();
            }
        }

        /**
         * Despite the variable name, all declared fields are visited, private and static ones
         * included. Non-public fields are made accessible so that get and set succeed later, and
         * final fields are left out of the list.
         */
        private void addAllFields( Class clazz )
        {
            Field[] publicFields = clazz.getDeclaredFields();
            for ( Field publicField : publicFields )
            {
                int modifiers = publicField.getModifiers();
                if ( !Modifier.isPublic( modifiers ) )
                {
                    publicField.setAccessible( true );

                }
                if( !Modifier.isFinal( modifiers ) ) {
                    _fields.add( publicField );
                }
            }
        }

        @Override
        public int getCount()
        {
            return _fields.size();
        }

        @Override
        public Object getItem( int position )
        {
            return _fields.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            // The id comes from Field.hashCode, so it follows the field rather than its position
            // in the list.
            return _fields.get( position ).hashCode();
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent )
        {
            // The cast holds because this adapter only ever creates ModelEditorItemView rows.
            ModelEditorItemView view = (ModelEditorItemView)convertView;
            final Field item = (Field)getItem( position );

            if( view == null )
            {
                view = new ModelEditorItemView( ModelEditor.this );
            }
            else
            {
                // A recycled row may still carry the tint and text color of a former color field;
                // a color field sets both again below, so the reset is only needed for other
                // fields.
                if (!isColorField(item)) {
                    view._value.getBackground().setColorFilter(null);
                    view._value.setTextColor(view._name.getTextColors().getDefaultColor());
                }
                // It also still carries the click handler of its former field.
                view._value.setOnClickListener( null );
            }

            try
            {
                view._name.setText( item.getName() );
                view._type.setText( item.getType().toString() );

                // Primitive values come back boxed, so an int field yields an Integer.
                final Object value = item.get( ModelEditor.sRef );

                if( isColorField(item) )
                {
                    // The color field is a primitive int, so the boxed value is never null here.
                    int color = (Integer)value;
                    view._value.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    view._value.setTextColor( AQColorUtils.getVibrantColorFromBackground(color) );
                    // Hex text drops leading zeros: 0xFF00FF00 shows as "ff00ff00", while
                    // 0x00000010 shows as "10".
                    view._value.setText( Integer.toHexString( color ) );
                }
                else if (isEnumInt(item)) {
                    EnumInt spec = item.getAnnotation( EnumInt.class );
                    int currentValue = (Integer) value;
                    // Every entry is checked, so when several entries share the current value the
                    // last one's name is shown.
                    for( int i=0; i<spec.entries().length; ++i )
                    {
                        EnumIntEntry entry = spec.entries()[i];
                        if( entry.value() == currentValue) {
                            view._value.setText(entry.name());
                        }
                    }
                }
                else
                {
                    // String.valueOf turns a null field value into the text "null".
                    view._value.setText( String.valueOf( value ) );
                }


                // Null fields get no click handler, because getSelector needs the value's runtime
                // class to choose an editor.
                if( value != null )
                {
                    view._value.setOnClickListener( new View.OnClickListener() {@Override public void onClick( View v )
                    {
                        try
                        {
                            // The value captured when the row was bound becomes the editor's
                            // starting value.
                            final ValueSelector selector = getSelector( ModelEditor.this, item, value );

                            if( selector == null )
                            {
                                throw new RuntimeException( "No selector for type " + item.getType() );
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder( ModelEditor.this );
                            builder.setTitle( "Edit " + item.getName() );
                            builder.setView( selector.getView() );
                            builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {@Override public void onClick( DialogInterface dialog, int which )
                            {
                                try
                                {
                                    // Numeric selectors parse text here and throw on bad input
                                    // such as an empty field; the catch below then leaves the
                                    // field unchanged. A null result, as from TextDisplayer, also
                                    // writes nothing.
                                    Object newValue = selector.getValue();
                                    if( newValue != null )
                                    {
                                        // Field.set unboxes the value for primitive fields; a
                                        // value of the wrong type throws and is caught below.
                                        item.set( ModelEditor.sRef, newValue );
                                        sRefresher.run();
                                        // Invalidating the data set makes the list rebuild its
                                        // rows, so each shown value is re-read from sRef after the
                                        // refresher has run.
                                        notifyDataSetInvalidated();
                                    }
                                }
                                catch ( Exception e )
                                {
                                    e.printStackTrace();
                                }
                            }} );
                            builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {@Override public void onClick( DialogInterface dialog, int which )
                            {
                                dialog.cancel();
                            }} );
                            builder.show();
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }} );
                }
            }
            catch ( Exception e )
            {
                // A failure while reading or displaying the field is printed rather than thrown,
                // so one bad field does not stop the list from being drawn.
                e.printStackTrace();
                // If reading the field fails, the row shows no value.
                view._value.setText( null );
            }

            return view;
        }
    }

    static ValueSelector getSelector( Context ctx, Field prototype, Object defaultValue )
    {
        Class clazz = defaultValue.getClass();
        if( clazz == Boolean.TYPE || clazz == Boolean.class )
        {
            return new BooleanValueSelector( ctx, defaultValue );
        }
        else if( isColorField(prototype) )
        {
            return new ColorValueSelector( ctx, defaultValue );
        }
        else if( isEnumInt(prototype) )
        {
            return new EnumIntValueSelector( ctx, prototype.getAnnotation( EnumInt.class ), defaultValue );
        }
        else if( clazz == Integer.TYPE || clazz == Integer.class )
        {
            return new IntValueSelector( ctx, defaultValue );
        }
        else if( clazz == Long.TYPE || clazz == Long.class )
        {
            return new LongValueSelector( ctx, defaultValue );
        }
        else if( clazz == Float.TYPE || clazz == Float.class )
        {
            return new FloatValueSelector( ctx, defaultValue );
        }
        else if( clazz == Double.TYPE || clazz == Double.class )
        {
            return new DoubleValueSelector( ctx, defaultValue );
        }
        else if( clazz == String.class )
        {
            return new TextValueSelector( ctx, defaultValue );
        }

        // If nothing else works, we can at least do this
        return new TextDisplayer( ctx, defaultValue );
    }

    /**
     * getView supplies the dialog's content; getValue returns the edited value, or null to leave
     * the field untouched.
     */
    private interface ValueSelector
    {
        Object getValue();
        View getView();
    }

    /**
     * One list row made of three equal-weight columns; the value button is kept to a single line
     * of at most 8 ems and truncated at the end.
     */
    private static class ModelEditorItemView extends LinearLayout
    {
        public TextView _name;
        public TextView _type;
        public Button _value;

        public ModelEditorItemView(Context context)
        {
            super( context );

            this.addView( _name  = new TextView( context )  {{setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1 ) );}});
            this.addView( _type  = new TextView( context )  {{setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1 ) );}});
            this.addView( _value = new Button  ( context )  {{setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1 ) );setEllipsize( TextUtils.TruncateAt.END );setMaxEms(8);setSingleLine();}});
        }
    }

    /**
     * Read-only fallback: it only shows the value as text, and its null result keeps the OK button
     * from writing anything.
     */
    private static class TextDisplayer implements ValueSelector
    {
        protected TextView _view;

        public TextDisplayer( Context ctx, Object defaultValue )
        {
            int dp8 = Pixels.convertDipsToPixels( 8 );
            _view = new TextView( ctx ){{
                setText( String.valueOf( defaultValue ) );
                setPadding( dp8, dp8, dp8, dp8 );
            }};
        }

        @Override
        public View getView()
        {
            return _view;
        }

        @Override
        public Object getValue()
        {
            return null;
        }
    }

    /**
     * Returns the typed text as a String; the numeric subclasses reuse this EditText and parse its
     * text instead.
     */
    private static class TextValueSelector implements ValueSelector
    {
        protected EditText _view;

        public TextValueSelector( Context ctx, Object defaultValue )
        {
            int dp8 = Pixels.convertDipsToPixels( 8 );
            _view = new EditText( ctx ){{
                setText( String.valueOf( defaultValue ) );
                setPadding( dp8, dp8, dp8, dp8 );
            }};
        }

        @Override
        public View getView()
        {
            return _view;
        }

        @Override
        public Object getValue()
        {
            return _view.getText().toString();
        }
    }

    /**
     * Integer.valueOf rejects empty, non-numeric or out-of-range text such as "2147483648"; the
     * exception reaches the OK handler's catch and the field keeps its old value.
     */
    private static class IntValueSelector extends SignedValueSelector
    {
        public IntValueSelector( Context ctx, Object defaultValue )
        {
            super( ctx, defaultValue );
        }

        @Override
        public Object getValue()
        {
            return Integer.valueOf( _view.getText().toString() );
        }
    }

    private static class LongValueSelector extends SignedValueSelector
    {
        public LongValueSelector( Context ctx, Object defaultValue )
        {
            super( ctx, defaultValue );
        }

        @Override
        public Object getValue()
        {
            return Long.valueOf( _view.getText().toString() );
        }
    }

    /**
     * Parsed with Float.valueOf, which accepts forms such as "1.5" or "-2e3".
     */
    private static class FloatValueSelector extends DecimalValueSelector
    {
        public FloatValueSelector( Context ctx, Object defaultValue )
        {
            super( ctx, defaultValue );
        }

        @Override
        public Object getValue()
        {
            return Float.valueOf( _view.getText().toString() );
        }
    }

    private static class DoubleValueSelector extends DecimalValueSelector
    {
        public DoubleValueSelector( Context ctx, Object defaultValue )
        {
            super( ctx, defaultValue );
        }

        @Override
        public Object getValue()
        {
            return Double.valueOf( _view.getText().toString() );
        }
    }

    /**
     * The checkbox starts from the current value, which is non-null because only non-null values
     * can be edited.
     */
    private static class BooleanValueSelector implements ValueSelector
    {
        private CheckBox _view;

        public BooleanValueSelector( Context ctx, Object defaultValue )
        {
            _view = new CheckBox( ctx ){{setChecked( (Boolean)defaultValue );}};
        }

        @Override
        public View getView()
        {
            return _view;
        }

        @Override
        public Object getValue()
        {
            return _view.isChecked();
        }
    }

    /**
     * Keeps the color as one packed ARGB int and lets four seek bars each edit one byte of it,
     * repainting a preview on every change.
     */
    private static class ColorValueSelector implements ValueSelector
    {
        int _curColor;

        View _preview;
        SeekBar _seekBarA;
        SeekBar _seekBarR;
        SeekBar _seekBarG;
        SeekBar _seekBarB;

        LinearLayout _root;

        public ColorValueSelector( final Context ctx, Object defaultValue )
        {
            // _curColor must be set before the layout below is built, because each seek bar reads
            // it for its starting position.
            _curColor = (Integer)defaultValue;
            final int dp8 = Pixels.convertDipsToPixels( 8 );

            _root = new TableLayout( ctx ){{
                setPadding( dp8, dp8, dp8, dp8 );

                addView( new TableRow( ctx ){{
                    addView( new TextView( ctx ){{
                        setText( "Preview" );
                    }} );
                    addView( _preview = new View( ctx ){{
                        setLayoutParams( new TableRow.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1 ) );
                        ((TableRow.LayoutParams)getLayoutParams()).setMargins( dp8, 0, dp8, 0 );
                    }} );
                }} );

                addView( new TableRow( ctx ){{
                    addView( new TextView( ctx ){{
                        setText( "A" );
                    }} );
                    // The component number picks which byte a bar edits: 3 is bits 24 to 31
                    // (alpha), then 2, 1 and 0 for red, green and blue.
                    addView( _seekBarA = getSeekBar(ctx, 3) );
                }} );

                addView( new TableRow( ctx ){{
                    addView( new TextView( ctx ){{
                        setText( "R" );
                    }} );
                    addView( _seekBarR = getSeekBar( ctx, 2 ) );
                }} );

                addView( new TableRow( ctx ){{
                    addView( new TextView( ctx ){{
                        setText( "G" );
                    }} );
                    addView( _seekBarG = getSeekBar( ctx, 1 ) );
                }} );

                addView( new TableRow( ctx ){{
                    addView( new TextView( ctx ){{
                        setText( "B" );
                    }} );
                    addView( _seekBarB = getSeekBar( ctx, 0 ) );
                }} );
            }};

            _preview.setBackgroundColor( _curColor );
        }

        private SeekBar getSeekBar( final Context ctx, final int component )
        {
            return new SeekBar( ctx ){{
                setMax( 0xff );
                // The mask is needed because >> keeps the sign: for 0x80FF4020 and alpha, the
                // shift gives 0xFFFFFF80 and the mask leaves 0x80, which is 128. For red the same
                // color gives 0xFF, which is 255.
                setProgress( ( _curColor >> ( component * 8 ) ) & 0xff );
                setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1 ) );

                // The listener is attached after setProgress, so setting the starting position
                // does not run it.
                setOnSeekBarChangeListener( new OnSeekBarChangeListener(){
                    @Override
                    public void onStopTrackingTouch( SeekBar seekBar )
                    {

                    }

                    @Override
                    public void onStartTrackingTouch( SeekBar seekBar )
                    {

                    }

                    @Override
                    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
                    {
                        int shiftComponent = component * 8;
                        // The mask clears only the edited byte. Example: for green (shift 8),
                        // progress 0x10 and color 0x80FF4020, the mask is 0xFFFF00FF, clearing
                        // gives 0x80FF0020, and OR-ing in 0x1000 gives 0x80FF1020.
                        int shiftedMask = ~( 0xff << shiftComponent );
                        _curColor = ( _curColor & shiftedMask ) | ( progress << shiftComponent );
                        _preview.setBackgroundColor( _curColor );
                    }
                } );
            }};
        }

        @Override
        public View getView()
        {
            return _root;
        }

        @Override
        public Object getValue()
        {
            return _curColor;
        }
    }

    private static class EnumIntValueSelector implements ValueSelector
    {
        Spinner _spinner;

        public EnumIntValueSelector(final Context ctx, final EnumInt prototype, Object defaultValue )
        {
            final int dp8 = Pixels.convertDipsToPixels( 8 );

            BaseAdapter adapter = new BaseAdapter()
            {
                @Override
                public int getCount()
                {
                    return prototype.entries().length;
                }

                @Override
                public Object getItem( int position )
                {
                    return prototype.entries()[position].name();
                }

                @Override
                public long getItemId( int position )
                {
                    // Entry values serve as item ids, which the preselection loop below and
                    // getValue both rely on.
                    return prototype.entries()[position].value();
                }

                @Override
                public View getView( int position, View convertView, ViewGroup parent )
                {
                    TextView view = (TextView)convertView;

                    if( view == null )
                    {
                        view = new TextView( ctx )
                        {{
                            setPadding( dp8, dp8, dp8, dp8 );
                        }};
                    }

                    view.setText( getItem( position ).toString() );
                    return view;
                }
            };

            _spinner = new Spinner( ctx )
            {{
                setAdapter( adapter );
                setPadding( dp8, dp8, dp8, dp8 );
            }};

            // Selects the first entry whose value equals the current one; if none matches, the
            // spinner keeps its default selection.
            for( int i=0; i<adapter.getCount(); ++i )
            {
                if( adapter.getItemId( i ) == (Integer)defaultValue )
                {
                    _spinner.setSelection( i );
                    break;
                }
            }
        }

        @Override
        public View getView()
        {
            return _spinner;
        }

        @Override
        public Object getValue()
        {
            // The long id was widened from an int entry value, so narrowing it back loses nothing.
            return (int)_spinner.getSelectedItemId();
        }
    }

    /**
     * Text editor with a keyboard set up for signed decimal numbers; subclasses parse the text as
     * float or double.
     */
    private static abstract class DecimalValueSelector extends TextValueSelector
    {
        public DecimalValueSelector( Context ctx, Object defaultValue )
        {
            super( ctx, defaultValue );
            // TYPE_CLASS_NUMBER with the decimal and signed flags, so the keyboard offers digits,
            // the decimal point and the minus sign.
            _view.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
        }

        @Override
        public View getView()
        {
            return _view;
        }
    }

    /**
     * Text editor with a keyboard set up for signed whole numbers; subclasses parse the text as
     * int or long.
     */
    private static abstract class SignedValueSelector extends TextValueSelector
    {
        public SignedValueSelector(Context ctx, Object defaultValue )
        {
            super( ctx, defaultValue );
            // TYPE_CLASS_NUMBER with the signed flag, so the keyboard offers digits and the minus sign.
            _view.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED );
        }
    }
}
