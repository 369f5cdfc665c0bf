/*
 * Wraps another Annotation and forwards most calls to it, so several decorators can be stacked
 * around one annotation. Getters read from the wrapped annotation and fall back to this object's
 * own fields only when nothing is wrapped, while setters write to both, keeping each layer in
 * step. The lookups get, getDecorator and has walk the chain from the outside in, and remove
 * unlinks one layer and returns the new head. The location fields are kept only on this layer and
 * are turned lazily into a cached ReaderLocation by getLocation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the type of the wrapped annotation; when _annotation is null this layer is the end of the
 * chain and answers from its own fields.
 */
public abstract class AnnotationDecorator<T extends Annotation> implements Annotation
{
    protected String _id;

    protected String           _annotationId;
    private String             _path;
    private String             _metadata;
    private String             _locationType;
    private String             _locationId;
    private String             _readerId;
    private boolean            _isDeleted;
    protected AnnotationTypeEnum  _type;
    protected AnnotationDrawOptions _option;
    protected T          _annotation;
    protected String      _refId;
    protected String     _userId;
    /**
     * Creation time defaults to when the decorator is constructed, until setCreationDate
     * overwrites it.
     */
    protected long _creationDate  = System.currentTimeMillis();
    protected long _modificationDate;
    protected boolean              _allowUIThreadComputing;
    protected ReaderLocation        _readerLocation;

    /**
     * The wrapped annotation is given the same type as this layer, so both report aType after
     * construction.
     */
    public AnnotationDecorator(final T anAnnotation, final AnnotationDrawOptions anOption, final AnnotationTypeEnum aType)
    {
        _annotation = anAnnotation;
        if(_annotation != null)
        {
            _annotation.setType(aType);
        }
        _type = aType;
        _option = anOption;
        // Computing on the UI thread starts disabled and is only turned on through
        // allowUIThreadComputing.
        _allowUIThreadComputing = false;
    }

    @Override
    public String getUserId()
    {
        return _annotation != null ? _annotation.getUserId() : _userId;
    }

    @Override
    public void setUserId(final String aUserId)
    {
        if(_annotation != null)
        {
            _annotation.setUserId(aUserId);
        }
        _userId = aUserId;
    }

    @Override
    public String getIssueId()
    {
        return _annotation != null ? _annotation.getIssueId() : _refId;
    }

    @Override
    public void setIssueId(final String aRefId)
    {
        if(_annotation != null)
        {
            _annotation.setIssueId(aRefId);
        }
        _refId = aRefId;
    }

    @Override
    public boolean has(final Class clazz)
    {
        // True if this layer or any layer below it is an instance of clazz, so a check made on the
        // outermost decorator covers the whole chain.
        return clazz.isInstance(this) || (_annotation != null && _annotation.has(clazz));
    }

    @Override
    public void draw(final Canvas canvas)
    {
        if(_annotation != null)
        {
            _annotation.draw(canvas);
        }
    }

    @Override
    public List<AnnotationDecorator> getDecorationList()
    {
        // The list is built innermost first and this layer is appended last. For A wrapping B
        // wrapping a base, the result is whatever the base returns, then B, then A.
        List<AnnotationDecorator> decorators = null;
        if(_annotation != null)
        {
            decorators = _annotation.getDecorationList();
        }

        if(decorators == null)
        {
            decorators = new ArrayList<AnnotationDecorator>();
        }

        decorators.add(this);

        return decorators;
    }

    public AnnotationDrawOptions getDrawOption()
    {
        return _option;
    }

    /**
     * Final, so every layer reports the id of the innermost annotation; the local _id is only used
     * when nothing is wrapped.
     */
    @Override
    public final String getId()
    {
        return _annotation != null ? _annotation.getId() : _id;
    }

    public String getAnnotationId()
    {
        // Prefers the id of the original annotation found down the chain; the locally set
        // _annotationId is used only when getOriginal gives null.
        return getOriginal() != null ? getOriginal().getId() : _annotationId;
    }

    public void setAnnotationId(final String anAnnotationId)
    {
        _annotationId = anAnnotationId;
    }

    public void setAnnotation(final T anAnnotation)
    {
        _annotation = anAnnotation;
    }

    @Override
    public Annotation getOriginal()
    {
        return _annotation != null ? _annotation.getOriginal() : null;
    }

    @Override
    public <A extends AnnotationDecorator> A getDecorator(final Class<A> clazz)
    {
        // Returns the outermost layer that matches clazz, or null once the chain ends without a
        // match.
        return clazz.isInstance(this) ? (A) this : _annotation != null ? _annotation.getDecorator(clazz) : null;
    }

    public T getDecoratedAnnotation()
    {
        return _annotation;
    }

    @Override
    public <A extends Annotation> A get(final Class<A> clazz)
    {
        return clazz.isInstance(this) ? (A) this : _annotation != null ? _annotation.get(clazz) : null;
    }

    @Override
    public Annotation remove(final Class<? extends AnnotationDecorator> aClazz)
    {
        // Returns the head the caller must keep. Only the outermost matching layer is dropped: for
        // A(B(C)), remove(B.class) called on A relinks A to C and returns A, while remove(A.class)
        // returns B(C).
        Annotation newOne = this;

        if(aClazz.isInstance(this))
        {
            newOne = _annotation;
        }
        else if(_annotation != null)
        {
            try
            {
                _annotation = (T) _annotation.remove(aClazz);
            }
            catch(final ClassCastException ex)
            {
                ex.printStackTrace();
            }
        }

        return newOne;
    }

    @Override
    public void setId(String id)
    {
        // The id is written both down the chain and locally, so getId stays correct whether or not
        // an annotation is wrapped.
        if(_annotation != null)
        {
            _annotation.setId(id);
        }
        _id = id;
    }

    @Override
    public void allowUIThreadComputing(boolean allow)
    {
        if(_annotation != null)
        {
            _annotation.allowUIThreadComputing(allow);
        }
        _allowUIThreadComputing = allow;
    }

    @Override
    public boolean isUIThreadComputingAllowed()
    {
        // Reads only this layer's flag; allowUIThreadComputing keeps it equal to the flags further
        // down.
        return _allowUIThreadComputing;
    }

    @Override
    public boolean isValid()
    {
        // A layer with nothing wrapped counts as valid.
        return _annotation != null ? _annotation.isValid() : true;
    }

    @Override
    public PointF[] getPositions()
    {
        return _annotation != null ? _annotation.getPositions() : null;
    }

    @Override
    public PointF[] getSelectionPoints()
    {
        return _annotation != null ? _annotation.getSelectionPoints() : null;
    }

    @Override
    public void setModificationDate(Long modificationDate)
    {
        if(_annotation != null)
        {
            _annotation.setModificationDate(modificationDate);
        }
        _modificationDate = modificationDate;
    }

    @Override
    public void setCreationDate(Long creationDate)
    {
        if(_annotation != null)
        {
            _annotation.setCreationDate(creationDate);
        }
        _creationDate = creationDate;
    }

    @Override
    public Long getModificationDate()
    {
        // With nothing wrapped both dates read as -1, not as the locally stored values.
        return _annotation != null ? _annotation.getModificationDate() : Long.valueOf(-1L);
    }

    @Override
    public Long getCreationDate()
    {
        return _annotation != null ? _annotation.getCreationDate() : Long.valueOf(-1L);
    }

    @Override
    public boolean isDeleted()
    {
        // With nothing wrapped the annotation reads as not deleted.
        return _annotation != null ? _annotation.isDeleted() : false;
    }

    @Override
    public void setDeleted(boolean b)
    {
        if(_annotation != null)
        {
            _annotation.setDeleted(b);
        }
        _isDeleted = b;
    }

    @Override
    public String getPath()
    {
        return _annotation != null ? _annotation.getPath() : _path;
    }

    @Override
    public void setPath(String path)
    {
        // The cached location is dropped only at the end of the chain and only when the path
        // really changes, so the next getLocation rebuilds it from the new path.
        if(_annotation != null)
        {
            _annotation.setPath(path);
        }
        else if (_path == null || !_path.equals(path))
        {
            _readerLocation = null;
        }
        _path = path;
    }

    @Override
    public String getMetadata()
    {
        return _annotation != null ? _annotation.getMetadata() : _metadata;
    }

    @Override
    public void setMetadata(String metadata)
    {
        if(_annotation != null)
        {
            _annotation.setMetadata(metadata);
        }
        _metadata = metadata;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two annotations are equal when they are the same object or when this one has a non-empty
        // id matching the other's id, whatever their classes.
        boolean res = super.equals(o);

        if(!res)
        {
            if(o instanceof IAnnotation && !TextUtils.isEmpty(getId()))
            {
                res = getId().equals(((IAnnotation) o).getId());
            }
        }

        return res;
    }

    @Override
    public void setType(AnnotationTypeEnum type)
    {
        _type = type;
    }

    @Override
    public AnnotationTypeEnum getType()
    {
        return _type;
    }

    @Override
    public int getColor()
    {
        // Color lives in the paint of the draw options, so annotations that share one
        // AnnotationDrawOptions also share their color; a null option fails here.
        return getDrawOption().getPaint().getColor();
    }

    @Override
    public void setColor(int color)
    {
        getDrawOption().getPaint().setColor(color);
    }

    @Override
    public ReaderLocation getLocation()
    {
        // Built once and cached. The id, type and reader triple wins; otherwise a non-empty path
        // gives a type 0 location holding the path; if neither is available it stays null and is
        // tried again on the next call.
        if (_annotation != null)
        {
            return _annotation.getLocation();
        }
        if (_readerLocation == null)
        {
            if (!TextUtils.isEmpty(_locationId) && !TextUtils.isEmpty(_locationType)
                    && !TextUtils.isEmpty(_readerId))
            {
                _readerLocation = ReaderLocation.createReaderLocationFromInteger(_locationType);
                _readerLocation.setLocation(_locationId);
                _readerLocation.setReaderId(_readerId);
            }
            else if (!TextUtils.isEmpty(_path))
            {
                _readerLocation = ReaderLocation
                        .createReaderLocationFromInteger(0);
                _readerLocation.setLocation(_path);
            }
        }
        return _readerLocation;
    }

    @Override
    public void setNote(String note)
    {
        // Note, title, text and selection points are kept only by the wrapped annotation; with
        // nothing wrapped the setters have no effect and the getters return null.
        if(_annotation != null)
        {
            _annotation.setNote(note);
        }
    }

    @Override
    public String getNote()
    {
        return _annotation != null ? _annotation.getNote() : null;
    }

    @Override
    public void setTitle(String title)
    {
        if(_annotation != null)
        {
            _annotation.setTitle(title);
        }
    }

    @Override
    public String getTitle()
    {
        return _annotation != null ? _annotation.getTitle() : null;
    }

    @Override
    public String getText()
    {
        return _annotation != null ? _annotation.getText() : null;
    }

    @Override
    public void setSelectionPoints(PointF[] selectionPoints)
    {
        if (_annotation != null)
        {
            _annotation.setSelectionPoints(selectionPoints);
        }
    }

    @Override
    public void setText(String text)
    {
        if(_annotation != null)
        {
            _annotation.setText(text);
        }
    }

    @Override
    public String getLocationType()
    {
        // These three fields are not forwarded down the chain. They feed getLocation, but changing
        // them after a location is cached does not rebuild it, because only setPath clears the
        // cache.
        return _locationType;
    }

    @Override
    public void setLocationType(String locationType)
    {
        _locationType = locationType;
    }

    @Override
    public String getLocationId()
    {
        return _locationId;
    }

    @Override
    public void setLocationId(String locationId)
    {
        _locationId = locationId;
    }

    @Override
    public String getReaderId()
    {
        return _readerId;
    }

    @Override
    public void setReaderId(String readerId)
    {
        _readerId = readerId;
    }
}
