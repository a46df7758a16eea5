/*
 * Final subclass of BaseApplyFragment that adds no members of its own.
 */
package app.core;


public final class ApplyFragment extends BaseApplyFragment
{

}
