/*
 * Runs a graph of child ObservableModel animations in dependency order and reports to its own
 * listeners as one model. onRelease sorts the nodes topologically when dirty and removes stale
 * DependencyListener and SetListener callbacks. It then attaches a DependencyListener for each
 * dependency to the prerequisite's animation, attaches one shared SetListener to every child, and
 * calls onRelease on the nodes without dependencies. Each DependencyListener triggers its node
 * once all of that node's dependencies have fired. The SetListener treats a child's onStarted as
 * completion and sends onStarted to the set's listeners when every sorted node is done; onAttach
 * sets canceled, which stops these callbacks from triggering more children.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class AnimatorSet2 extends ObservableModel
{
  /**
   * Children that onRelease or a DependencyListener has triggered and that have not yet reported
   * back through SetListener.onStarted; SetListener.onPaused forwards only while this is empty.
   */
  ArrayList<ObservableModel> playingSet = new ArrayList<ObservableModel> ();
  /**
   * Maps a child animation to its node; SetListener.onStarted uses it to find the node it marks
   * done.
   */
  HashMap<ObservableModel, AnimatorNode> nodeMap = new HashMap();
  private ArrayList<AnimatorNode> nodes = new ArrayList<AnimatorNode> ();
  /**
   * Topological order built by onRelease; onAttach stops children in this order, and SetListener
   * scans it to decide whether the whole set is done.
   */
  ArrayList<AnimatorNode> sortedNodes = new ArrayList<AnimatorNode> ();
  /**
   * While true, the next onRelease rebuilds sortedNodes; clones are set dirty so they sort their
   * own copied nodes.
   */
  private boolean dirty = true;
  /**
   * Created lazily by the first onRelease that has at least one node, then shared by every child.
   */
  private SetListener setListener = null;
  /**
   * Set by onAttach and cleared by onRelease; DependencyListener and SetListener check it so that
   * no further children are triggered after cancellation.
   */
  boolean canceled = false;
  /**
   * True from onRelease until all nodes report done or onAttach runs; onAttach does nothing while
   * it is false.
   */
  boolean started = false;
  private long totalDuration = 0L;
  private ValueAnimator2 timingAnimator = null;
  private long pendingSeekTime = -1L;
  
  @Override
  public final Object clone() throws CloneNotSupportedException {
    // Delegates to cloneInternal, so the result gets its own nodes and dependency graph.
    return cloneInternal();
  }

  @Override
  public final void onAttach() {
    // Set before the children are stopped, so any SetListener or DependencyListener callback
    // arriving during the loops below returns early and triggers nothing more.
    canceled = true;
    if (started) {
      ArrayList ominousArrayList = null;
      if (listeners != null) {
        // The snapshot is taken once, so the same listeners receive both onPaused and onStarted
        // even if one of them removes itself in between.
        ominousArrayList = (ArrayList)this.listeners.clone();
        int i = ominousArrayList.size();
        for (int j = 0; j < i; j++) {
          ((Listener)ominousArrayList.get(j)).onPaused(this);
        }
      }
      // 计时动画正在运行时只取消计时动画，否则取消所有子动画
      if ((timingAnimator != null) && ((timingAnimator.playingState == 1) || timingAnimator.running))
      {
        timingAnimator.onAttach();
      }
      else
      {
        int i = sortedNodes.size();
        if (i > 0)
          for (int j = 0; j < i; j++)
            ((AnimatorNode)sortedNodes.get(j)).animation.onAttach();
      }
      if (ominousArrayList != null)
      {
        int i = ominousArrayList.size();
        for (int j = 0; j < i; j++)
          ((Listener)ominousArrayList.get(j)).onStarted(this);
      }
      // Cleared last, so a repeated onAttach has no effect until onRelease runs again.
      started = false;
    }
  }

  @Override
  public final void onRelease() {
    // Clearing canceled re-enables the listener callbacks that an earlier onAttach silenced.
    canceled = false;
    started = true;
    // Roots are the nodes with no dependencies. Each round appends the ready list to sortedNodes
    // and removes each emitted node from its dependents' nodeDependencies, and a dependent whose
    // list becomes empty is queued for the next round. For A, B after A, and C after B, the rounds
    // are [A], [B], [C], giving sortedNodes [A, B, C].
    if (dirty) {
      sortedNodes.clear();
      ArrayList ominousArrayList = new ArrayList();
      int i = nodes.size();
      for (int j = 0; j < i; j++) {
        AnimatorNode animatorNode = (AnimatorNode)nodes.get(j);
        if ((animatorNode.dependencies == null) || (animatorNode.dependencies.size() == 0))
        {
          ominousArrayList.add(animatorNode);
        }
      }
      ArrayList ominousArrayList2 = new ArrayList();
      int k;
      int i1;
      int i2;
      while (ominousArrayList.size() > 0) {
        k = ominousArrayList.size();
        for (i1 = 0; i1 < k; i1++) {
          AnimatorNode n = (AnimatorNode)ominousArrayList.get(i1);
          sortedNodes.add(n);
          if (n.nodeDependents != null) {
            i2 = n.nodeDependents.size();
            for (int i3 = 0; i3 < i2; i3++) {
              AnimatorNode i2Node = (AnimatorNode)n.nodeDependents.get(i3);
              i2Node.nodeDependencies.remove(n);
              if (i2Node.nodeDependencies.size() == 0)
              {
                ominousArrayList2.add(i2Node);
              }
            }
          }
        }
        ominousArrayList.clear();
        ominousArrayList.addAll(ominousArrayList2);
        ominousArrayList2.clear();
      }
      dirty = false;
      // Nodes in a cycle never reach zero prerequisites, so they are never emitted; if A and B
      // depend on each other, sortedNodes stays empty against 2 nodes and this throws.
      if (sortedNodes.size() != nodes.size())
      {
        throw new IllegalStateException("Circular dependencies cannot exist in AnimatorSet");
      }
    }
    else {
      // The sort empties nodeDependencies, so runs that skip it rebuild those lists from
      // dependencies without duplicates and reset the done flags left from the previous run.
      int i = nodes.size();
      for (int j = 0; j < i; j++) {
        AnimatorNode animatorNode = (AnimatorNode)nodes.get(j);
        if (animatorNode.dependencies != null)
        {
          if (animatorNode.dependencies.size() > 0) {
            int k = animatorNode.dependencies.size();
            for (int n = 0; n < k; n++)
            {
              Dependency dependency = (Dependency)animatorNode.dependencies.get(n);
              if (animatorNode.nodeDependencies == null) {
                animatorNode.nodeDependencies = new ArrayList();
              }
              if (!animatorNode.nodeDependencies.contains(dependency.node))
              {
                animatorNode.nodeDependencies.add(dependency.node);
              }
            }
          }
        }
        animatorNode.done = false;
      }
    }
    // Removes any DependencyListener or SetListener still attached to a child, such as one from an
    // earlier run, so rerunning does not stack duplicate callbacks; it iterates a clone because
    // removeListener changes the list.
    int i = sortedNodes.size();
    for (int j = 0; j < i; j++) {
      AnimatorNode j1Node = (AnimatorNode)sortedNodes.get(j);
      if (j1Node.animation.listeners != null) {
        ArrayList ominousArrayList = j1Node.animation.listeners;
        if (ominousArrayList.size() > 0) {
          ArrayList ominousArrayList2 = (ArrayList)ominousArrayList.clone();

          int k = ominousArrayList2.size();
          for (int k1 = 0; k1 < k; k1++) {
            Listener k1Listener = (Listener)ominousArrayList2.get(k1);
            if (((k1Listener instanceof DependencyListener)) || ((k1Listener instanceof SetListener)))
            {
              j1Node.animation.removeListener(k1Listener);
            }
          }
        }
      }
    }
    // Collects the nodes with no dependencies, which are the ones triggered directly below.
    ArrayList<AnimatorNode> ominousArrayList3 = new ArrayList<AnimatorNode>();
    for (int j = 0; j < i; j++) {
      AnimatorNode j1Node = (AnimatorNode)sortedNodes.get(j);
      if (setListener == null)
      {
        setListener = new SetListener(this);
      }
      if ((j1Node.dependencies == null) || (j1Node.dependencies.size() == 0))
      {
        ominousArrayList3.add(j1Node);
      }
      else {
        int k1 = j1Node.dependencies.size();
        for (int k = 0; k < k1; k++) {
          Dependency k1Dependency = (Dependency)j1Node.dependencies.get(k);
          ObservableModel k2Model = k1Dependency.node.animation;

          // One listener per dependency, registered on the prerequisite's animation and carrying
          // that dependency's rule.
          DependencyListener k1Listener = new DependencyListener(this, j1Node, k1Dependency.rule);

          if (k2Model.listeners == null) {
            k2Model.listeners = new ArrayList();
          }
          k2Model.listeners.add(k1Listener);
        }

        // nodesCopy is the per-run countdown that DependencyListener consumes, while dependencies
        // stays intact for later runs.
        j1Node.nodesCopy = ((ArrayList)j1Node.dependencies.clone());
      }
      ObservableModel k2Model = j1Node.animation;
      SetListener k2Listener = setListener;

      if (k2Model.listeners == null) {
        k2Model.listeners = new ArrayList();
      }
      // Every child, root or not, reports to the same SetListener so that completion can be
      // counted across the set.
      k2Model.listeners.add(k2Listener);
    }

    if (0L <= 0L)
    {
      // Roots are triggered in sorted order and stay in playingSet until SetListener hears back
      // from them.
      for (AnimatorNode ominousAnimatorNode2 : ominousArrayList3) {
        ominousAnimatorNode2.animation.onRelease();
        playingSet.add(ominousAnimatorNode2.animation);
      }
    } else {
      timingAnimator = ValueAnimator2.ofFloat(0.0F, 1.0F);
      timingAnimator.setDuration(0L);

      ObservableModel k2Model = timingAnimator;

      final ArrayList<AnimatorNode> k2TimingListeners = ominousArrayList3;
      
      final AnimatorSet2 k3this = this;

      AnimatorListenerAdapter k2Listener = new AnimatorListenerAdapter()
      {
        private boolean paused = false;

        @Override
        public final void onPaused(ObservableModel observableModel)
        {
          this.paused = true;
        }

        @Override
        public final void onStarted(ObservableModel observableModel)
        {
          if (!this.paused) {
            int i3 = k2TimingListeners.size();
            for (int i31 = 0; i31 < i3; i31++) {
              AnimatorSet2.AnimatorNode i2Node = (AnimatorSet2.AnimatorNode)k2TimingListeners.get(i31);
              i2Node.animation.onRelease();
              k3this.playingSet.add(i2Node.animation);
            }
          }
        }
      };
      if (k2Model.listeners == null) {
        k2Model.listeners = new ArrayList();
      }
      k2Model.listeners.add(k2Listener);

      timingAnimator.onRelease();
    }

    // The set's own listeners get onStopped after the roots have been triggered, again through a
    // snapshot.
    if (listeners != null) {
      ArrayList ominousArrayList6 = (ArrayList)listeners.clone();
      int i2 = ominousArrayList6.size();
      for (int i3 = 0; i3 < i2; i3++) {
        ((Listener)ominousArrayList6.get(i3)).onStopped(this);
      }
    }

    // With no nodes, no SetListener is ever attached or fired, so the set finishes at once and
    // sends onStarted itself.
    if ((nodes.size() == 0) && (0L == 0L))
    {
      this.started = false;

      if (listeners != null)
      {
        ArrayList ominousArrayList6 = (ArrayList)listeners.clone();
        int i2 = ominousArrayList6.size();
        for (int i3 = 0; i3 < i2; i3++)
          ((Listener)ominousArrayList6.get(i3)).onStarted(this);
      }
    }
  }
  
  /** 复制当前动画集合及其节点依赖关系 */
  private AnimatorSet2 cloneInternal()
  {
    // Reuses the superclass copy for the set's own state, then replaces every collection so the
    // clone shares no list with this set and re-sorts on its next onRelease.
    AnimatorSet2 localAnimatorSet = (AnimatorSet2)super.copyState();

    localAnimatorSet.dirty = true;
    localAnimatorSet.canceled = false;
    localAnimatorSet.started = false;
    localAnimatorSet.playingSet = new ArrayList<ObservableModel> ();
    localAnimatorSet.nodeMap = new HashMap();
    localAnimatorSet.nodes = new ArrayList<AnimatorNode> ();
    localAnimatorSet.sortedNodes = new ArrayList<AnimatorNode> ();
    HashMap localHashmap = new HashMap();
    // First pass: copy each node, map original to copy, and clear the graph links, which still
    // point at original nodes after the shallow node clone.
    for (AnimatorNode ominousAnimatorNode : nodes) {
      AnimatorNode localObject1 = ominousAnimatorNode.copyNode();
      localHashmap.put(ominousAnimatorNode, localObject1);
      localAnimatorSet.nodes.add(localObject1);
      localAnimatorSet.nodeMap.put(localObject1.animation, localObject1);
      localObject1.dependencies = null;
      localObject1.nodesCopy = null;
      localObject1.nodeDependents = null;
      localObject1.nodeDependencies = null;
      // SetListener entries on the copied animation are collected first and removed afterwards,
      // because removing them while the iterator is running would make it throw
      // ConcurrentModificationException.
      ArrayList<Listener> localObject1Listeners = ((AnimatorNode)localObject1).animation.listeners;
      if (localObject1Listeners != null)
      {
        ArrayList localArrayList = null;
        Iterator localIterator2 = localObject1Listeners.iterator();
        while (localIterator2.hasNext())
        {
          Listener localObject4 = (Listener)localIterator2.next();
          if ((localObject4 instanceof SetListener))
          {
            if (localArrayList == null) {
              localArrayList = new ArrayList();
            }
            localArrayList.add(localObject4);
          }
        }
        if (localArrayList != null) {
          for (Object localObject4 : localArrayList)
            localObject1Listeners.remove(localObject4);
        }
      }
    }
    
    // Second pass: rebuild dependencies, nodeDependencies and nodeDependents through the map so
    // every link points at a copied node.
    for (AnimatorNode localObject2 : nodes) {
    
      AnimatorNode localObject1 = (AnimatorNode)localHashmap.get(localObject2);
      if (((AnimatorNode)localObject2).dependencies != null)
      {
        Iterator localIterator5 = ((AnimatorNode)localObject2).dependencies.iterator();
        while (localIterator5.hasNext())
        {
          Dependency localObject4 = (Dependency)localIterator5.next();
          AnimatorNode localObject5 = (AnimatorNode)localHashmap.get(((AnimatorSet2.Dependency)localObject4).node);
          Dependency localObject6 = new Dependency((AnimatorNode)localObject5, ((AnimatorSet2.Dependency)localObject4).rule);
          if (((AnimatorNode)localObject1).dependencies == null)
          {
            ((AnimatorNode)localObject1).dependencies = new ArrayList();
            ((AnimatorNode)localObject1).nodeDependencies = new ArrayList();
          }
          ((AnimatorNode)localObject1).dependencies.add((Dependency)localObject6);
          // A prerequisite named by two dependencies with different rules is still listed only
          // once in nodeDependencies.
          if (!((AnimatorNode)localObject1).nodeDependencies.contains(((Dependency)localObject6).node))
          {
            
            ((AnimatorNode)localObject1).nodeDependencies.add(((Dependency)localObject6).node);
          }
          Object localObject7 = ((Dependency)localObject6).node;
          if (((AnimatorNode)localObject7).nodeDependents == null)
          {
            
            ((AnimatorNode)localObject7).nodeDependents = new ArrayList();
          }
          ((AnimatorNode)localObject7).nodeDependents.add((AnimatorNode)localObject1);
        }
      }
    }
    return localAnimatorSet;
  }
  
  @Override
  public final ObservableModel copyState() {
	  return this.cloneInternal();
	}

  /**
   * One child in the graph: its animation plus the lists used for sorting and triggering.
   */
  static final class AnimatorNode implements Cloneable
  {
    public ObservableModel animation;
    /**
     * Nodes that depend on this one; the sort walks them to release nodes whose prerequisites are
     * all emitted.
     */
    public ArrayList<AnimatorSet2.AnimatorNode> nodeDependents;
    /**
     * Distinct prerequisite nodes; the topological sort empties this list, and non-dirty runs of
     * onRelease rebuild it.
     */
    public ArrayList<AnimatorSet2.AnimatorNode> nodeDependencies;
    /**
     * Declared dependencies, each a prerequisite node plus a rule; the other lists are derived
     * from it.
     */
    public ArrayList<AnimatorSet2.Dependency> dependencies;
    /**
     * Working copy of dependencies for one run; DependencyListener removes entries from it and
     * triggers the node when it becomes empty.
     */
    public ArrayList<AnimatorSet2.Dependency> nodesCopy;
    /**
     * Set by SetListener.onStarted and reset by onRelease on non-dirty runs.
     */
    public boolean done;
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
      return copyNode();
    }
    
     public final AnimatorSet2.AnimatorNode copyNode()
     {
       try
       {
         // super.clone is shallow, so the copy's lists still alias this node's lists until
         // cloneInternal replaces them; only the animation gets its own copy here.
         AnimatorNode localAnimatorNode = (AnimatorNode)super.clone();
         localAnimatorNode.animation = this.animation.copyState();
         return localAnimatorNode;
       } catch (CloneNotSupportedException e) {
         // The class implements Cloneable, so super.clone is not expected to throw here.
         throw new AssertionError();
       }
     }
  }
  /**
   * Pairs a prerequisite node with a rule code: DependencyListener counts the dependency as met on
   * the prerequisite's onStopped when rule is 0, and on its onStarted when rule is 1.
   */
  static final class Dependency {
	    public AnimatorSet2.AnimatorNode node;
	    public int rule;

	    public Dependency(AnimatorSet2.AnimatorNode paramAnimatorNode, int paramInt)
	    {
	      this.node = paramAnimatorNode;
	      this.rule = paramInt;
	    }
	  }
  static final class DependencyListener implements Listener
  {
    private AnimatorSet2 set;
    private AnimatorSet2.AnimatorNode node;
    private int rule;

    public DependencyListener(AnimatorSet2 paramAnimatorSet, AnimatorSet2.AnimatorNode paramAnimatorNode, int paramInt)
    {
      this.set = paramAnimatorSet;
      this.node = paramAnimatorNode;
      this.rule = paramInt;
    }

    @Override
    public final void onPaused(ObservableModel observableModel)
    {
    }

    @Override
    public final void onStarted(ObservableModel observableModel)
    {
      if (this.rule == 1)
        onDependencyMet(observableModel);
    }

    @Override
    public final void onResumed(ObservableModel observableModel)
    {
    }

    @Override
    public final void onStopped(ObservableModel observableModel)
    {
      if (this.rule == 0)
        onDependencyMet(observableModel);
    }

    /**
     * Finds the first nodesCopy entry with this rule whose node's animation is the one that fired,
     * detaches this listener from that animation and removes the entry; once nodesCopy is empty,
     * the node is triggered. For C with a rule-0 dependency on B and a rule-1 dependency on A, B's
     * onStopped leaves one entry and A's onStarted leaves none, so C runs at that point.
     */
    private void onDependencyMet(ObservableModel observableModel) {
      if (this.set.canceled) {
        return;
      }
      AnimatorSet2.Dependency localDependency = null;

      int i = this.node.nodesCopy.size();
      for (int j = 0; j < i; j++) {
        AnimatorSet2.Dependency localObject1 = (AnimatorSet2.Dependency)this.node.nodesCopy.get(j);
        if ((((AnimatorSet2.Dependency)localObject1).rule == this.rule) && (((AnimatorSet2.Dependency)localObject1).node.animation == observableModel)) {
          localDependency = localObject1;
          observableModel.removeListener(this);
          break;
        }
      }
      this.node.nodesCopy.remove(localDependency);
      if (this.node.nodesCopy.size() == 0) {
        this.node.animation.onRelease();
        this.set.playingSet.add(this.node.animation);
      }
    }
  }

  final class SetListener
  implements Listener
  {
/**
 * Inner class, so owner is the enclosing set; set is the instance passed in, which onRelease
 * passes as this.
 */
private AnimatorSet2 owner = AnimatorSet2.this;
AnimatorSet2 set;

SetListener(AnimatorSet2 paramAnimatorSet)
{
  set = paramAnimatorSet;
}

@Override
public final void onPaused(ObservableModel observableModel) {
  // Forwards onPaused to the set's listeners only when the set is not canceled and no triggered
  // child is still outstanding.
  if ((owner.canceled) || (owner.playingSet.size() != 0) || (owner.listeners == null)) {
    return;
  }
  int i = owner.listeners.size();

  for (int j = 0; j < i; j++)
    ((Listener)owner.listeners.get(j)).onPaused(set);
}

@Override
public final void onStarted(ObservableModel observableModel) {
  // Detaches itself first, so each child reports completion at most once per run.
  observableModel.removeListener(this);

  owner.playingSet.remove(observableModel);

  AnimatorSet2.AnimatorNode localAnimatorNode = (AnimatorSet2.AnimatorNode)set.nodeMap.get(observableModel);

  // The node is marked done before the canceled check, so completion is recorded even after
  // onAttach.
  localAnimatorNode.done = true;
  if (owner.canceled) {
    return;
  }
  ArrayList<AnimatorSet2.AnimatorNode> localArrayList = set.sortedNodes;
  // i is an all-done flag: it stays 1 only if every sorted node has done set.
  int i = 1;
  int j = localArrayList.size();
  for (int k = 0; k < j; k++) {
    AnimatorSet2.AnimatorNode animatorNode = (AnimatorSet2.AnimatorNode)localArrayList.get(k);
    if (!animatorNode.done) {
      i = 0;
      break;
    }
  }
  if (i != 0)
  {
    if (owner.listeners != null) {
      ArrayList<Listener> localArrayList5 = (ArrayList)owner.listeners.clone();
      int k = localArrayList5.size();
      for (int k1 = 0; k1 < k; k1++) {
        ((Listener)localArrayList5.get(k1)).onStarted(set);
      }
    }
    // Cleared after notifying, so a later onAttach does nothing.
    set.started = false;
  }
}

@Override
public final void onResumed(ObservableModel observableModel)
{
}

@Override
public final void onStopped(ObservableModel observableModel)
{
}
  }
}
