package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.HashMap;

/**
 * StatOperationFactory creates the StatOperation matching a stats type.
 */
public abstract class StatOperationFactory implements Serializable
{

    /**
     * The map with all registered factory instances. The key is stats stype.
     */
    protected static SparseArray<StatOperationFactory> _factories;

    /**
     * The registry is created lazily, and nothing here synchronizes access to it.
     */
    static void checkFactories()
    {
        if (_factories == null)
        {
            _factories = new SparseArray<StatOperationFactory>();
        }
    }

    /**
     * create new stats operation according to the stats type.
     * 
     * @param type the stats type
     * @param event the stat event.
     * @param settings the stats settings.
     * @return a new statOperation according to the stats type or null type is not found.
     */
    public static StatOperation create(Context context, int type, StatEvent event, StatSettings settings)
    {
        checkFactories();
        StatOperation res = null;
        // Returns null when no factory is registered for the type.
        if (_factories.indexOfKey(type) >= 0)
        {
            StatOperationFactory factory = _factories.get(type);
            res = factory.createOperation(context, type, event, settings);
        }

        return res;
    }

    /**
     * create new stats operation according to the dictionnary informations (see StatOperation.restoreData).
     * 
     * @param restoredInfo the stats informations.
     * @return a new StatOperation for dictionnary informations or null case of wrong stats type or factory is not found.
     */
    public static StatOperation create(Context context, HashMap<String, Object> restoredInfo)
    {
        checkFactories();
        StatOperation res = null;
        // Throws NullPointerException if "statsType" is missing, and ClassCastException if it is
        // not an Integer.
        int type = (Integer) restoredInfo.get("statsType");
        if (_factories.indexOfKey(type) >= 0)
        {
            StatOperationFactory factory = _factories.get(type);
            res = factory.createOperation(context, type,restoredInfo);
        }

        return res;
    }

    /**
     * register new factory for stats type.
     * 
     * @param type the stats type.
     * @param factory the stats operation factory for the stats type.
     */
    public static void register(int type, StatOperationFactory factory)
    {
        checkFactories();
        // Registering a type a second time replaces the earlier factory.
        _factories.put(type, factory);
        
    }

    /**
     * Gets the Stat Operation factory.
     * 
     * @param type the stats type.
     * @return the factory for the stats type or null if not found.
     */
    public StatOperationFactory getFactory(int type)
    {
        checkFactories(); 
        StatOperationFactory factory = null;
        if (_factories.indexOfKey(type) >= 0)
        {
             factory = _factories.get(type);
        }

        return factory;
    }

    /**
     * @return the current stats type
     */
    public abstract int getStatType();

    /**
     * create new statOperation for the event and the settings.
     * 
     * @param event the stats event.
     * @param settings the stats settings.
     * @return the new StatOperation for the event.
     */
    protected abstract StatOperation createOperation(Context context, int type,  StatEvent event, StatSettings settings);

    /**
     * create new statOperation for restored information.
     * 
     * @param datas the restore data for the StatOperation. see StatOperation.restoredData
     * @return the new StatOperation for the event.
     */
    protected abstract StatOperation createOperation(Context context, int type,HashMap<String, Object> datas);
}
