/*
 * Carries the content of a mail to compose: three recipient lists, a subject and a body. The lists
 * are created empty with the object and never replaced, so callers fill them through the getters.
 * Subject and body stay null until they are set.
 */
package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a mail composer with the given recipients, subject and body.
 */
public class AveActionSendMail extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    private final ArrayList<String> _to = new ArrayList<String>();
    private final ArrayList<String> _cc = new ArrayList<String>();
    private final ArrayList<String> _bcc = new ArrayList<String>();
    private String _subject;
    private String _body;

    public AveActionSendMail()
    {
        super(ACTION_TYPE_SENDMAIL);
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes this action.
     */
    public List<String> getTo()
    {
        return _to;
    }

    public List<String> getCC()
    {
        return _cc;
    }

    public List<String> getBCC()
    {
        return _bcc;
    }

    public String getSubject()
    {
        return _subject;
    }

    public void setSubject(String subject)
    {
        _subject = subject;
    }

    public String getBody()
    {
        return _body;
    }

    public void setBody(String body)
    {
        _body = body;
    }
}
