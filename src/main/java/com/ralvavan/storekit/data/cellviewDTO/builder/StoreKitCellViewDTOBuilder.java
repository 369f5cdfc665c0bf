/*
 * Turns store model objects (issues, titles, categories and store models) into cell-view DTOs for
 * display. A build method picks the DTO by runtime type, then a fill method stamps shared layout
 * values and type-specific title, subtitle and cover parameters. Ratio, layout width and layout
 * height are builder state copied into each DTO at build time, so setters only affect DTOs built
 * afterwards. The issue title and subtitle label types are read from integer resources on the
 * first issue build and cached in the builder for later builds.
 */
package com.ralvavan.storekit.data.cellviewDTO.builder;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreModelCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;

import java.util.Collections;
import java.util.List;

public class StoreKitCellViewDTOBuilder {

    private Context _context;
    /**
     * Aspect ratio copied into each DTO; it is 0.8 when the one-argument constructor is used,
     * while width and height stay 0 until set.
     */
    private float _ratio;
    private int _layoutWidth;
    private int _layoutHeight;

    /**
     * Resolved lazily and cached by fillIssueDTO; both are null until the first issue is built
     * with this builder.
     */
    private DescriptionType _issueTitleType;
    private DescriptionType _issueSubtitleType;


    public StoreKitCellViewDTOBuilder(Context context)
    {
        this(context, 0.8f);
    }

    public StoreKitCellViewDTOBuilder(Context context, float ratio)
    {
        _context = context;
        _ratio = ratio;
    }

    /**
     * Checks the types in order and the first match wins. Any other object, including null, yields
     * a bare StoreKitCellViewDTO with an empty id that no fill method touches.
     */
    public StoreKitCellViewDTO builStoreKitCellViewDTO(Object object)
    {
        StoreKitCellViewDTO result;
        if (object instanceof Issue)
        {
            result = buildIssueDTO((Issue)object);
        }
        else if (object instanceof Title)
        {
            result = buildTitleDTO((Title)object);
        }
        else if (object instanceof Category)
        {
            result = buildCategoryDTO((Category)object);
        }
        else if (object instanceof StoreModel)
        {
            result = buildStoreModelDTO((StoreModel)object);
        }
        else
        {
            result = new StoreKitCellViewDTO("");
        }

        return result;
    }

    public IssueCellViewDTO buildIssueDTO(Issue issue)
    {
        IssueKiosk issueKiosk;
        // A plain Issue is wrapped in an IssueKiosk so the fill step can use the title name,
        // version and source lookups it needs.
        if (issue instanceof IssueKiosk)
        {
            issueKiosk = (IssueKiosk)issue;
        }
        else
        {
            issueKiosk = new IssueKiosk(issue);
        }

        IssueCellViewDTO issueCellViewDTO = new IssueCellViewDTO(issueKiosk);
        this.fillIssueDTO(issueKiosk, issueCellViewDTO);
        return issueCellViewDTO;
    }

    public TitleCellViewDTO buildTitleDTO(Title title)
    {
        TitleCellViewDTO titleCellViewDTO = new TitleCellViewDTO(title);
        this.fillTitleDTO(title, titleCellViewDTO);
        return titleCellViewDTO;
    }

    public CategoryCellViewDTO buildCategoryDTO(Category category)
    {
        CategoryCellViewDTO categoryCellViewDTO = new CategoryCellViewDTO(category);
        this.fillCategoryDTO(category, categoryCellViewDTO);
        return categoryCellViewDTO;
    }

    public StoreModelCellViewDTO buildStoreModelDTO(StoreModel storeModel)
    {
        StoreModelCellViewDTO storeModelCellViewDTO = new StoreModelCellViewDTO(storeModel);
        this.fillStoreModelDTO(storeModel, storeModelCellViewDTO);
        return storeModelCellViewDTO;
    }

    public float getRatio() {
        return _ratio;
    }

    public void setRatio(float ratio) {
        _ratio = ratio;
    }

    public int getLayoutWidth() {
        return _layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth) {
        _layoutWidth = layoutWidth;
    }

    public int getLayoutHeight() {
        return _layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        _layoutHeight = layoutHeight;
    }

    protected void fillIssueDTO(IssueKiosk issue, StoreKitCellViewDTO baseItem)
    {
        // Common values go first because they set the title type to name and the subtitle type to
        // none; the issue-specific types assigned below overwrite them.
        fillCommonValuesDTO(baseItem);
        baseItem.setItemClass(Issue.class);
        baseItem.setType(StoreKitItem.ITEM_ISSUE_TYPE);

        // Both types are re-read if either is still null, so after one successful issue build the
        // resources are not consulted again by this builder.
        if(_issueTitleType == null || _issueSubtitleType == null){
            DescriptionType labelConfig = DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
            if(labelConfig == null)
                labelConfig = DescriptionType.name;
            _issueTitleType = labelConfig;

            labelConfig = DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));
            if(labelConfig == null)
                labelConfig = DescriptionType.date;
            _issueSubtitleType = labelConfig;
        }

        baseItem.setTitleType(_issueTitleType);
        baseItem.setSubtitleType(_issueSubtitleType);
        baseItem.setParentTitle(issue.getTitleName());
        baseItem.setTitle(_issueTitleType.getDescriptionText(_context, issue));
        baseItem.setSubtitle(_issueSubtitleType.getDescriptionText(_context, issue));

        // The cover is identified through the issue's best available source, and the issue version
        // is passed along with it.
        CoverParams coverParams = new CoverParams(IssueKioskUtils.getCoverIdentifierFromBestSource(_context, issue),
                issue.getVersion());
        baseItem.setCoverParams(coverParams);
    }

    protected void fillTitleDTO(Title title, StoreKitCellViewDTO baseItem)
    {
        fillCommonValuesDTO(baseItem);
        baseItem.setItemClass(Title.class);
        baseItem.setType(StoreKitItem.ITEM_TITLE_TYPE);
        baseItem.setTitle(title.getName());

        // A title has a single cover image, its icon, wrapped in a one-element list together with
        // the title version.
        CoverParams coverParams = new CoverParams(Collections.singletonList(title.getIconId()),
                title.getVersion());
        baseItem.setCoverParams(coverParams);
    }

    protected void fillCategoryDTO(Category category, StoreKitCellViewDTO baseItem)
    {
        fillCommonValuesDTO(baseItem);
        baseItem.setItemClass(Category.class);
        baseItem.setType(StoreKitItem.ITEM_CATEGORY_TYPE);
        baseItem.setTitle(category.getName());

        // Categories pass all their image ids and no version.
        CoverParams coverParams = new CoverParams(category.getImagesIds());
        baseItem.setCoverParams(coverParams);
    }

    protected void fillStoreModelDTO(StoreModel storeModel, StoreKitCellViewDTO baseItem)
    {
        // Store models get only the common values, item class, type and display name; no cover
        // parameters are set.
        fillCommonValuesDTO(baseItem);
        baseItem.setItemClass(StoreModel.class);
        baseItem.setType(StoreKitItem.ITEM_STOREMODEL_TYPE);
        baseItem.setTitle(storeModel.getDisplayName());
    }

    protected void fillCommonValuesDTO(StoreKitCellViewDTO baseItem)
    {
        baseItem.setRatio(_ratio);

        baseItem.setLayoutWidth(_layoutWidth);
        baseItem.setLayoutHeight(_layoutHeight);

        // Defaults for non-issue cells: the title shows the name and no subtitle is shown.
        baseItem.setTitleType(DescriptionType.name);
        baseItem.setSubtitleType(DescriptionType.none);
    }

    /**
     * Takes the first DTO from the reuse list and removes it, so the next call gets the following
     * one. Returns null when the list is null or empty.
     */
    protected StoreKitCellViewDTO getBaseItemDTO(String ID, List<StoreKitCellViewDTO> baseItemListToReuse){
        StoreKitCellViewDTO result = null;

        if(baseItemListToReuse != null && baseItemListToReuse.size() > 0){
            result = baseItemListToReuse.get(0);
            baseItemListToReuse.remove(0);
        }

        return result;
    }

    /**
     * Selects which piece of issue data a label shows; each constant carries the integer id that
     * resources use to choose it.
     */
    public enum DescriptionType
    {
        none (-1),
        name (0),
        subtitle (1),
        date (2),
        price (3),
        state (4);

        int id;

        DescriptionType(int id) {
            this.id = id;
        }

        /**
         * Linear search over the constants by id. For example, 2 returns date and -1 returns none,
         * while an id matching no constant, such as 7, throws IllegalArgumentException instead of
         * returning null.
         */
        public static DescriptionType fromId(int id) {
            for (DescriptionType f : values()) {
                if (f.id == id) return f;
            }
            throw new IllegalArgumentException();
        }

        public String getDescriptionText(Context context, Issue issue){
            // Starts as the empty string, so none, and state with no best content source, both
            // yield "".
            String value = "";
            switch (this){
                case name:
                    value = issue.getName();
                    break;
                case subtitle:
                    // The subtitle is whatever the issue metadata holds under the "subtitle" key,
                    // cast to String.
                    value = (String) issue.getMetaDatas().get("subtitle");
                    break;
                case date:
                    value = StoreKitDateFormat.customFormat(context, issue.getPublicationDate());
                    break;
                case price:
                    value = issue.getPrice();
                    break;
                case state:
                    // Wraps the issue afresh on every call to find its best CONTENT source; the
                    // state text is only computed when such a source exists.
                    IssueKiosk issueKiosk = new IssueKiosk(issue);
                    SourceKiosk bestSource = IssueKioskUtils.getBestSource(context, issueKiosk, SourceInfo.SourceType.CONTENT);
                    value = "";
                    if (bestSource != null) {
                        value = IssueKioskUtils.getIssueState(context, issue, bestSource);
                    }
                    break;
            }

            return value;
        }
    }
}
