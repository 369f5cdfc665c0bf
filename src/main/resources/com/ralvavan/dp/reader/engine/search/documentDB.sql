-- The search index of one document (ZaveIndexDB), in its folder.

-- A row once the whole document is indexed.
CREATE TABLE Indexed (
    IsIndexed INTEGER NOT NULL DEFAULT 0
);

-- The pages indexed; the rowid of a page is the rowid of its text in PageContent.
CREATE TABLE Page (
    ArticleId INTEGER NOT NULL,
    LayoutCode TEXT NOT NULL,
    SpreadId INTEGER NOT NULL,
    PageId INTEGER NOT NULL,
    PdfPath TEXT,
    PreviewPath TEXT,
    PageName TEXT,
    IndexInPdf INTEGER,
    IssueId TEXT
);

CREATE TABLE Layout (
    LayoutCode TEXT NOT NULL
);

CREATE VIRTUAL TABLE PageContent USING fts4(content);

-- A page and its text, seen as one row.
CREATE VIEW FTSData AS
    SELECT Page.rowid AS rowid, Page.ArticleId AS ArticleId, Page.LayoutCode AS LayoutCode,
           Page.SpreadId AS SpreadId, Page.PageId AS PageId, Page.PdfPath AS PdfPath,
           Page.PreviewPath AS PreviewPath, Page.PageName AS PageName, Page.IndexInPdf AS IndexInPdf,
           Page.IssueId AS IssueId, PageContent.content AS content
    FROM Page JOIN PageContent ON Page.rowid = PageContent.rowid;

CREATE TRIGGER FTSData_INSERT INSTEAD OF INSERT ON FTSData
BEGIN
    INSERT INTO Page(ArticleId, LayoutCode, SpreadId, PageId, PdfPath, PreviewPath, PageName, IndexInPdf, IssueId)
        VALUES (new.ArticleId, new.LayoutCode, new.SpreadId, new.PageId, new.PdfPath, new.PreviewPath, new.PageName, new.IndexInPdf, new.IssueId);
    INSERT INTO PageContent(rowid, content) VALUES (last_insert_rowid(), new.content);
END;

CREATE TRIGGER FTSData_DELETE INSTEAD OF DELETE ON FTSData
BEGIN
    DELETE FROM Page WHERE rowid = old.rowid;
END;

-- A page deleted takes its text with it.
CREATE TRIGGER Page_DELETE AFTER DELETE ON Page
BEGIN
    DELETE FROM PageContent WHERE rowid = old.rowid;
END;
