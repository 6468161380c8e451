/*
 * Walks the thread-group tree from the JVM root and passes each thread to a predicate; listing
 * prints each thread's id, name and daemon flag, and killing by id interrupts, then stops, the
 * matching thread.
 */
package mirevel.console.jvm;

import com.google.common.base.Predicate;

import java.io.PrintStream;

public final class JVM {

	public static void listThreads(final PrintStream out)
	{
		visit(rootThreadGroup(),new Predicate<Thread>(){
			@Override
			public boolean apply(Thread thread)
			{
				out.format("%8d    %s    %s\n", thread.getId(),
						thread.getName(),thread.isDaemon()?"daemon":"");
				return false;
			}
		});
	}
	
	public static void killThread(final long id)
	{
		visit(rootThreadGroup(),new Predicate<Thread>(){
			@Override
			public boolean apply(Thread thread)
			{
				if(thread.getId()==id){
					killThread(thread);
					return true;
				}
				return false;
			}
		});
	}
	
	public static void killThread(Thread thread)
	{
		// Interrupt first and wait one second; stop is called only if the thread is still alive
		// after that.
		thread.interrupt();
		try{
			Thread.sleep(1000);
		}catch(InterruptedException ex)
		{
			//不应该发生
		}
		if(thread.isAlive()) thread.stop();
	}
	
	public static ThreadGroup rootThreadGroup()
	{
		// Climbs parent links from the current thread's group until it reaches a group with no
		// parent.
		ThreadGroup root=Thread.currentThread().getThreadGroup().getParent();
		while(root.getParent()!=null)
			root=root.getParent();
		return root;
	}
	
	private static void visit(ThreadGroup group,Predicate<Thread> p)
	{
		int numThreads=group.activeCount();
		Thread[] threads=new Thread[numThreads];
		numThreads=group.enumerate(threads,false);
		for(int i=0;i<numThreads;i++){
			Thread thread=threads[i];
			// True skips the rest of this group's threads and all its subgroups, but the calling
			// level still visits its other groups.
			if(p.apply(thread)) return;
		}
		
		int numGroups=group.activeGroupCount();
		ThreadGroup[] groups=new ThreadGroup[numGroups];
		numGroups=group.enumerate(groups,false);
		for(int i=0;i<numGroups;i++)
			visit(groups[i],p);
	}
}
