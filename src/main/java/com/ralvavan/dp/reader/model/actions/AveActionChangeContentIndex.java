package com.ralvavan.dp.reader.model.actions;

/**
 * Changes the shown content of an element (image of a collection, page of a sub layout): to a
 * given index, or one step in a direction.
 */
public class AveActionChangeContentIndex extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    /**
     * The step to take; NONE means going to the index.
     */
    public enum Direction
    {
        /**
         * Each value is the step to take: NEXT is +1, PREVIOUS is -1, and NONE (0) means going to
         * the index.
         */
        NONE(0), NEXT(1), PREVIOUS(-1);

        private final int _value;

        Direction(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Unknown values give NONE.
         */
        public static Direction fromInt(int value)
        {
            for (Direction direction : values())
            {
                if (direction._value == value)
                    return direction;
            }
            // Example: fromInt(5) gives NONE, so an unknown value goes to the index instead of
            // stepping.
            return NONE;
        }
    }

    /**
     * Defaults: an action with nothing set goes to index 0.
     */
    private int _index = 0;
    private Direction _direction = Direction.NONE;

    public AveActionChangeContentIndex()
    {
        super(ACTION_TYPE_CHANGECONTENTINDEX);
    }

    public int getIndex()
    {
        return _index;
    }

    public void setIndex(int index)
    {
        _index = index;
    }

    public Direction getDirection()
    {
        return _direction;
    }

    public void setDirection(Direction direction)
    {
        _direction = direction;
    }
}
