/*
 * Interns slash-separated path strings into one process-wide tree under the static ROOT, so
 * resolving the same string twice yields the same node. Container nodes keep their children in a
 * map keyed by segment name; item nodes are leaves. resolve turns every segment into a container
 * node, while resolveItem makes the last segment an item. Every tree read and write synchronizes
 * on ContentPath.class. bind ties a node to a content object in both directions, holding the
 * object only weakly.
 */
package com.lenovo.content.base;

import com.lenovo.anyshare.sdk.internal.ObjectMap;
import com.lenovo.anyshare.sdk.internal.Preconditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContentPath {
	
	// children
	static class ContainerContentPath extends ContentPath {
		/**
		 * Created lazily on the first lookup. Containers and items share this one map, so a name
		 * already used for one kind cannot be fetched as the other.
		 */
		ObjectMap<String, ContentPath> children;
		ContainerContentPath(ContainerContentPath parent, String name) {
			super(parent, name);
		}
		
		// returns the child container path with the given name, creating it if absent
		public ContainerContentPath split(String name) {
			synchronized (ContentPath.class) {
				if (children == null) {
					children = new ObjectMap<String, ContentPath>();
				}
				ContainerContentPath p = null;
				ContentPath path = children.get(name);
				if (path != null) {
					// Fails if the existing child of that name was created as an item.
					Preconditions.checkArgument(path instanceof ContainerContentPath);
					p = (ContainerContentPath)path;
				}
				if (p == null) {
					p = new ContainerContentPath(this, name);
					children.put(name, p);
				}
				Preconditions.checkNotNull(p);
				return p;
			}
		}
		
		public ItemContentPath getItem(String id) {
			synchronized (ContentPath.class) {
				if (children == null) {
					children = new ObjectMap<String, ContentPath>();
				}
				ItemContentPath p = null;
				ContentPath path = children.get(id);
				if (path != null) {
					// Fails if the existing child of that id was created as a container.
					Preconditions.checkArgument(path instanceof ItemContentPath);
					p = (ItemContentPath)path;
				}
				if (p == null) {
					p = new ItemContentPath(this, id);
					children.put(id, p);
				}
				Preconditions.checkNotNull(p);
				return p;
			}
		}
	}
	
	// leaf
	static class ItemContentPath extends ContentPath {
		ItemContentPath(ContainerContentPath parent, String name) {
			super(parent, name);
		}
	}

	/**
	 * ROOT's name never shows in toString, because getSegments stops on reaching ROOT.
	 */
	static private ContainerContentPath ROOT = new ContainerContentPath(null, "ROOT");
	/**
	 * A weak reference, so the path does not keep the object alive; getObject can return null once
	 * the object has been collected.
	 */
	private WeakReference<ContentObject> objectRef;

	private final ContainerContentPath parent;
	private final String name;
	
	private ContentPath(ContainerContentPath parent, String name) {
		Preconditions.checkNotNull((Object) name);
		this.parent = parent;
		this.name = name;
	}
	
	public void bind(ContentObject object) {
		synchronized (ContentPath.class) {
			// An item may only bind to an item path and a container only to a container path; any
			// other pairing fails the check.
			Preconditions.checkArgument((object instanceof ContentItem) && (this instanceof ItemContentPath) ||
				(object instanceof ContentContainer) && (this instanceof ContainerContentPath));
			object.setContentPath(this);
			objectRef = new WeakReference<ContentObject>(object);
		}
	}
	
	public ContentObject getObject() {
		synchronized (ContentPath.class) {
			return objectRef == null ? null : objectRef.get();
		}
	}
	
	@Override
	public String toString() {
		synchronized (ContentPath.class) {
			StringBuilder sb = new StringBuilder();
			// A node resolved from "/a/b" gives segments [a, b] and prints "/a/b"; ROOT itself
			// prints an empty string.
			String [] path = getSegments();
			for (int i = 0; i < path.length; i++) {
				sb.append("/").append(path[i]);
			}
			return sb.toString();
		}
	}
	
	public static ContentPath resolve(String path) {
		Preconditions.checkNotNull((Object) path);
		synchronized (ContentPath.class) {
			String [] segs = split(path);
			ContainerContentPath parent = null;
			
			// Both "" and "/" split into zero segments and resolve to ROOT.
			if (segs.length == 0) {
				// root itself
				parent = ROOT;				
			}
			else {
				parent = ROOT;
				for (int i = 0; i < segs.length - 1; i++) {
					parent = parent.split(segs[i]);
				}
				// The last segment is also made a container, so "/a/b" yields container b under
				// container a.
				parent = parent.split(segs[segs.length - 1]);
				Preconditions.checkNotNull(parent);
			}
			return parent;
		}
	}
	
	public static ContentPath resolveItem(String path) {
		Preconditions.checkNotNull((Object) path);
		synchronized (ContentPath.class) {
			String [] segs = split(path);
			// An empty path or "/" has no segment to make an item from and is rejected.
			Preconditions.checkArgument(segs.length > 0);
			ContainerContentPath parent = ROOT;
			for (int i = 0; i < segs.length - 1; i++) {
				parent = parent.split(segs[i]);
			}
			ItemContentPath item = parent.getItem(segs[segs.length - 1]);
			Preconditions.checkNotNull(item);
			return item;
		}
	}
	
	private String[] getSegments() {
		synchronized (ContentPath.class) {
			ContentPath cp = this;
			int depth = 0;
			// First counts the steps up to ROOT to size the array, then fills it from the end; for
			// b under a the count is 2, path[1] = "b" and path[0] = "a".
			while (cp != ROOT) {
				cp= cp.parent;
				depth++;
			}
			String [] path = new String[depth];
			cp = this;
			while (cp != ROOT) {
				path[--depth] = cp.name;
				cp = cp.parent;
			}
			return path;
		}
	}
	
	// splits a path into its segments; a '/' inside braces does not separate segments
	private static String [] split(String path) {
		final int len = path.length();
		String [] ret = null;
		if (len == 0) {
			ret = new String[0];
		}
		else {
			char c = path.charAt(0);
			// Any non-empty path must start with '/', otherwise a RuntimeException is thrown.
			if (c != '/') {
				throw new RuntimeException("malformed path:" + path);
			}
			ArrayList<String> segs = new ArrayList<String>();
			int escaped, start = 1, end;
			while (start < len) {
				end = start;
				escaped = 0;
				// Braces raise and lower a depth counter, and only a '/' at depth zero ends a
				// segment; "/a/{x/y}/b" splits into "a", "{x/y}" and "b".
				while (end < len) {
					c = path.charAt(end);
					if (c == '{') {
						escaped++;
					}
					else if (c == '}') {
						escaped--;
					}
					else if (escaped == 0 && c == '/') {
						break;
					}
					end++;
				}
				// The counter restarts for each segment, so a segment left with an open brace, as
				// in "/a{b", throws.
				if (escaped != 0) {
					throw new RuntimeException("unbalanced brace in path:" + path);
				}
				segs.add(path.substring(start, end));
				// Skips the separator. A trailing slash adds nothing ("/a/" gives just "a"), while
				// a doubled slash yields an empty segment ("//a" gives "" and "a").
				start = end + 1;
			}
			
			ret = new String[segs.size()];
			segs.toArray(ret);
		}
		return ret;
	}
}
