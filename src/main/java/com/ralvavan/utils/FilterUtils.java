package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {


	public static enum FilterStrategy{
		ALL, ANY, NONE, AT_LEAST
	}

	/**
	 * A composite predicate: child filters are combined according to the strategy, and a filter
	 * with no children accepts everything.
	 */
	public static class Filter<T> implements CollectionsUtils.Predicate<T>{

		private FilterStrategy _strategy;

		/**
		 * Used only by AT_LEAST; defaults to 1, which makes AT_LEAST act like ANY.
		 */
		private int _atLeasNumbertOfSatisfiedFilter = 1;

		private List<Filter<T>> _filters;

		public Filter(){
			strategy(FilterStrategy.ALL);
		}

		@Override
		public boolean apply(T component) {
			return processChainedFilters(component);
		}

		private boolean processChainedFilters(T component){
			// No children always gives true, whatever the strategy, even NONE.
			if(_filters==null || _filters.size()==0){
				return true;
			}

			int currentNumberOfSatisfiedFilter = 0;

			for (Filter<T> filter : _filters) {
				boolean apply = filter.apply(component);

				if(apply){
					currentNumberOfSatisfiedFilter++;
					// Stops early once the result is known, so later child filters may never be
					// evaluated.
					if (_strategy == FilterStrategy.ANY || (currentNumberOfSatisfiedFilter >= _atLeasNumbertOfSatisfiedFilter && _strategy == FilterStrategy.AT_LEAST)) {
						return true;
					}
					else if(_strategy == FilterStrategy.NONE){
						// if the strategy is NONE and an accepted filter has been found, we can't validate the component.
						return false;
					}
				}
				else if(_strategy == FilterStrategy.ALL){
					// no need to continue the search of a wanted filter, an unwanted one has been found.
					return false;
				}
			}

			// Reaching here means: for ALL, no child rejected; for NONE, no child accepted; for
			// ANY or AT_LEAST, too few children accepted.
			if (_strategy == FilterStrategy.ALL) {
				// strategy : all filters have been processed and no rejected filters have been found.
				return true;
			}

			// NONE: no accepted filter has been found. ANY / AT_LEAST: not enough accepted filters.
			return _strategy == FilterStrategy.NONE;

		}

		public Filter<T> addFilter(Filter<T> filter){
			if(_filters == null){
				_filters = new ArrayList<Filter<T>>();
			}
			_filters.add(filter);

			return this;
		}

		public Filter<T> strategy(FilterStrategy strategy){
			_strategy = strategy;

			return this;
		}

		/**
		 * Sets the strategy at least X filters must return true
		 *
		 * @param strategy
		 * @param atLeastValue
		 * @return this filter
		 */
		public Filter<T> strategy(FilterStrategy strategy, int atLeastValue){
			// Sets the threshold used by AT_LEAST, e.g. (AT_LEAST, 2) with three children needs
			// any two to accept.
			_strategy = strategy;
			_atLeasNumbertOfSatisfiedFilter = atLeastValue;

			return this;
		}
	}
}
