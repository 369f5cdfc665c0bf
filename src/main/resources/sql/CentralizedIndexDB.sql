-- The index of every issue kept side by side in one folder (CentralizedIndexDB).

-- One row per issue; IndexComplete is 1 once all its pages are indexed.
CREATE TABLE Indexed (
    IssueId TEXT NOT NULL UNIQUE,
    IndexComplete INTEGER NOT NULL DEFAULT 0
);

-- The pages indexed, Path being ArticleId/LayoutCode/SpreadId/PageId.
CREATE TABLE Page (
    IssueId TEXT NOT NULL,
    Path TEXT NOT NULL,
    PageName TEXT,
    PreviewPath TEXT
);

CREATE TABLE Layout (
    IssueId TEXT NOT NULL,
    LayoutCode TEXT NOT NULL
);

-- The texts of the pages; the rowid of a text is the rowid of its content in TextContent.
CREATE TABLE Text (
    IssueId TEXT NOT NULL,
    Path TEXT NOT NULL,
    PdfPath TEXT,
    IndexInPdf INTEGER,
    RootPath TEXT,
    RootIssueId TEXT
);

CREATE VIRTUAL TABLE TextContent USING fts4(content);

CREATE INDEX Page_IssueId_Path ON Page(IssueId, Path);
CREATE INDEX Text_IssueId ON Text(IssueId);

-- A text and its content, seen as one row.
CREATE VIEW FTSData AS
    SELECT Text.rowid AS rowid, Text.IssueId AS IssueId, Text.Path AS Path, Text.PdfPath AS PdfPath,
           Text.IndexInPdf AS IndexInPdf, Text.RootPath AS RootPath, Text.RootIssueId AS RootIssueId,
           TextContent.content AS content
    FROM Text JOIN TextContent ON Text.rowid = TextContent.rowid;

CREATE TRIGGER FTSData_INSERT INSTEAD OF INSERT ON FTSData
BEGIN
    INSERT INTO Text(IssueId, Path, PdfPath, IndexInPdf, RootPath, RootIssueId)
        VALUES (new.IssueId, new.Path, new.PdfPath, new.IndexInPdf, new.RootPath, new.RootIssueId);
    INSERT INTO TextContent(rowid, content) VALUES (last_insert_rowid(), new.content);
END;

CREATE TRIGGER FTSData_DELETE INSTEAD OF DELETE ON FTSData
BEGIN
    DELETE FROM Text WHERE rowid = old.rowid;
END;

-- A text deleted takes its content with it.
CREATE TRIGGER Text_DELETE AFTER DELETE ON Text
BEGIN
    DELETE FROM TextContent WHERE rowid = old.rowid;
END;

-- An issue deleted takes its pages, layouts and texts with it.
CREATE TRIGGER Indexed_DELETE AFTER DELETE ON Indexed
BEGIN
    DELETE FROM Page WHERE IssueId = old.IssueId;
    DELETE FROM Layout WHERE IssueId = old.IssueId;
    DELETE FROM Text WHERE IssueId = old.IssueId;
END;
