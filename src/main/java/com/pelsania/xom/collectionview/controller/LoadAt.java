/*
 * Describes where and how a collection view should begin loading. A Type picks the route, and each
 * constructor fills only the fields that route uses, leaving the rest null. Targets name the view
 * or article to open; CollectionTarget and ArticleTarget each fix their own TargetType. Every
 * field is final and set once by a constructor, except the collection element id, which
 * setCollectionElementId can replace later.
 */
package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadAt implements Serializable
{
    /**
     * Load routes. The value is stored as given, and no constructor checks that it fits the other
     * arguments passed with it.
     */
    public enum Type
    {
        LOAD_VIA_TOP_LEVEL_CONTENT,
        LOAD_VIA_ELEMENT_ID,
        LOAD_VIA_FIND_ELEMENT,
        LOAD_VIA_GET_ENTITY,
        LOAD_VIA_LOCAL_CACHE,
        LOAD_VIA_SIDELOADING,
        LOAD_VIA_PHONEGAP_SERVER,
        LOAD_VIA_SEARCH,
        LOAD_VIA_SEARCH_RESULT
    }

    /**
     * Names a load target by kind and name, and both fields are public and mutable. Target does
     * not override hashCode, so toString prints an identity-based id and two targets with equal
     * fields print differently.
     */
    public static class Target implements Serializable
    {
        public TargetType type;
        public String     name;

        public Target(TargetType type, String name)
        {
            this.type = type;
            this.name = name;
        }

        public String toString()
        {
            return "[ " + getClass().getSimpleName() + ":" + hashCode() + " type=" + type + ", name=" + name + " ]";
        }
    }

    /**
     * The name field holds the lower-case string, while the inherited name() method is unaffected:
     * ARTICLE.name is "article" but ARTICLE.name() is "ARTICLE".
     */
    public enum TargetType
    {
        VIEW("view"), ARTICLE("article");

        public final String name;

        TargetType(String name)
        {
            this.name = name;
        }
    }


    /**
     * A target whose type is always VIEW, and which also carries the Collection.OpenTo value it
     * was given.
     */
    public static class CollectionTarget extends Target
    {

        public CollectionTarget(String name, Collection.OpenTo openTo)
        {
            super(TargetType.VIEW, name);
            this.openTo = openTo;
        }

        public Collection.OpenTo openTo;
    }

    /**
     * A target whose type is always ARTICLE, with the fragment string stored as given.
     */
    public static class ArticleTarget extends Target
    {
        public ArticleTarget(String name, String fragment)
        {
            super(TargetType.ARTICLE, name);
            this.fragment = fragment;
        }

        public String fragment;
    }

    private final Type  _type;
    private final Target _parentTarget;
    private final Target _childTarget;
    private final String  _publicationId;
    private final Integer _topLevelCollectionElementId;
    private final String _topLevelCollectionId;
    private final ArrayList<String> _sideloadDirs;
    private final String _phonegapServer;
    private final String _searchString;
    private final ArrayList<ArticleDescriptor> _articleDescriptors;
    /**
     * The only non-final field, so setCollectionElementId can replace it after construction.
     */
    private Integer       _collectionElementId;

    /**
     * Element-id route: only type and collectionElementId are set, and every other field is null.
     */
    public LoadAt(Type type,
                  Integer collectionElementId)
    {
        _type                        = type;
        _collectionElementId         = collectionElementId;
        _parentTarget                = null;
        _childTarget                 = null;
        _publicationId               = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId        = null;
        _sideloadDirs                = null;
        _searchString                = null;
        _articleDescriptors          = null;
        _phonegapServer              = null;
    }

    /**
     * Sideload route. The list reference is stored as passed, not copied, so later changes the
     * caller makes to that list show through getSideloadDirs. The element id becomes -1 rather
     * than null.
     */
    public LoadAt(Type type,
                  ArrayList<String> sideloadDirs)
    {
        _type                        = type;
        _collectionElementId         = -1;
        _parentTarget                = null;
        _childTarget                 = null;
        _publicationId               = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId        = null;
        _sideloadDirs                = sideloadDirs;
        _searchString                = null;
        _articleDescriptors          = null;
        _phonegapServer              = null;
    }

    /**
     * PhoneGap-server route: holds the server string and the descriptor list, with element id -1.
     * The search constructor also takes (Type, String, …), so the third argument's type picks
     * between the two. A literal null as that argument is ambiguous and will not compile.
     */
    public LoadAt(Type type,
                  String phonegapServer,
                  ArrayList<ArticleDescriptor> articleDescriptors)
    {
        _type                        = type;
        _collectionElementId         = -1;
        _parentTarget                = null;
        _childTarget                 = null;
        _publicationId               = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId        = null;
        _sideloadDirs                = null;
        _searchString                = null;
        _phonegapServer              = phonegapServer;
        _articleDescriptors          = articleDescriptors;
    }


    /**
     * Search route: keeps the search string and the child target, with element id -1 and no parent
     * target.
     */
    public LoadAt(Type type,
                  String searchString,
                  Target childTarget)
    {
        _type                        = type;
        _collectionElementId         = -1;
        _parentTarget                = null;
        _childTarget                 = childTarget;
        _publicationId               = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId        = null;
        _sideloadDirs                = null;
        _searchString                = searchString;
        _articleDescriptors          = null;
        _phonegapServer              = null;
    }

    /**
     * General route. Ids are copied out of collectionContext here, so later changes to the context
     * do not reach this object. A null context leaves the publication id and both top-level ids
     * null. A non-null context has getPublication().getCurrent(), getDrawerCollectionElement() and
     * getDrawerCollection() each dereferenced.
     */
    public LoadAt(Type type,
                  Integer collectionElementId,
                  Target parentTarget,
                  Target childTarget,
                  CollectionContext collectionContext,
                  ArrayList<String> sideloadDirs)
    {
        _type                        = type;
        _collectionElementId         = collectionElementId;
        _parentTarget                = parentTarget;
        _childTarget                 = childTarget;
        _publicationId               =
                collectionContext != null ?
                        collectionContext.getPublication().getCurrent().getId() :
                        null;
        _topLevelCollectionElementId =
                collectionContext != null ?
                        collectionContext.getDrawerCollectionElement().getId() :
                        null;
        _topLevelCollectionId        =
                collectionContext != null ?
                        collectionContext.getDrawerCollection().getId() :
                        null;
        _sideloadDirs                = sideloadDirs;
        _searchString                = null;
        _articleDescriptors          = null;
        _phonegapServer              = null;
    }

    public Type getType()
    {
        return _type;
    }

    public Integer getCollectionElementId()
    {
        return _collectionElementId;
    }

    public Target getParentTarget()
    {
        return _parentTarget;
    }

    public Target getChildTarget()
    {
        return _childTarget;
    }

    public String getPublicationId()
    {
        return _publicationId;
    }

    public Integer getTopLevelCollectionElementId()
    {
        return _topLevelCollectionElementId;
    }

    public ArrayList<String> getSideloadDirs()
    {
        return _sideloadDirs;
    }

    public String getPhonegapServer()
    {
        return _phonegapServer;
    }

    public ArrayList<ArticleDescriptor> getArticleDescriptors()
    {
        return _articleDescriptors;
    }

    public String getSearchString()
    {
        return _searchString;
    }

    /**
     * The only mutator. It can, for example, replace the -1 set by the sideload, PhoneGap or
     * search constructors.
     */
    public void setCollectionElementId(Integer collectionElementId)
    {
        _collectionElementId = collectionElementId;
    }

    /**
     * Prints the type, the ids and both targets, but not the sideload dirs, PhoneGap server,
     * search string or descriptors. The hash shown is Object's identity-based one.
     */
    @Override
    public String toString()
    {
        return "[ " + getClass().getSimpleName() + ":" + hashCode() + ", type=" + _type + ", collectionElementId=" + _collectionElementId + ", parentTarget=" + _parentTarget + ", childTarget=" + _childTarget + ", publicationId=" + _publicationId + ", topLevelCollectionId=" + _topLevelCollectionId + ", topLevelCollectionElementId=" + _topLevelCollectionElementId + " ]";
    }
}
