/*
 * Tests call static methods of Test on small input files in a temporary folder. Each test then
 * checks the files those methods write, read back as Weka Instances or as lines, or the text they
 * print. The helpers write input files, parse ARFF files and capture standard output. The ARFF
 * pipeline must call makeArff before discretize, because discretize reads the target ARFF that
 * makeArff writes. It runs once in sparse mode and once in dense mode.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import weka.core.Attribute;
import weka.core.Instances;

public class TestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		// The path is built from the per-test temporary root, so files never outlive the test, and
		// writing the same name again replaces the file.
		String path = tmp.getRoot() + "/" + name;
		Files.write(Paths.get(path), text.getBytes());
		return path;
	}

	private Instances read(String path) throws Exception {
		try (FileReader reader = new FileReader(path)) {
			return new Instances(reader);
		}
	}

	/**
	 * System.out is swapped for a buffer and put back in finally, so a failing call cannot leave
	 * later tests printing into a dead stream.
	 */
	private String printed(ThrowingRunnable call) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			call.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * Runnable cannot throw checked exceptions, so this interface lets lambdas that throw
	 * IOException and similar exceptions be passed to printed.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** makeArff then discretize on the target file; the second line has one field too many. */
	private void arffPipeline(boolean sparse) throws Exception {
		String base = tmp.getRoot() + "/att";
		write("att-features.txt", "deg,calls\n");
		write("att-target.txt", "12.7,3,0\n12,1,4,99\n5,0,2\n");
		write("att-reference.txt", "5,2,1\n");
		// The inputs are found as base plus "-features.txt", "-target.txt" and "-reference.txt",
		// which are the names written above.
		Test.makeArff(base, sparse);
		// the extra field would be written as a missing value "?" past the last attribute
		assertFalse(new String(Files.readAllBytes(Paths.get(base + "-target.arff"))).contains("?"));
		Instances target = read(base + "-target.arff");
		// The second row, 12,1,4,99, keeps 4 as its third value and drops 99.
		assertEquals(4.0, target.instance(1).value(2), 0);
		assertEquals(1, read(base + "-reference.arff").numInstances());

		Test.discretize(base + "-target.arff", base + "-nominal.arff", sparse);
		Instances nom = read(base + "-nominal.arff");
		Attribute id = nom.attribute(0);
		assertTrue(id.isNominal());
		// The ids 12.7, 12 and 5 give only two labels, because 12.7 is expected to read as "12".
		assertEquals(2, id.numValues());
		assertEquals("12", nom.instance(0).stringValue(0));
		assertEquals("12", nom.instance(1).stringValue(0));
		assertEquals("5", nom.instance(2).stringValue(0));
		assertEquals(3.0, nom.instance(0).value(1), 0);
		assertEquals(1.0, nom.instance(1).value(1), 0);
		assertEquals(4.0, nom.instance(1).value(2), 0);
	}

	@org.junit.Test
	public void makeArffAndDiscretizeSparse() throws Exception {
		arffPipeline(true);
	}

	@org.junit.Test
	public void makeArffAndDiscretizeDense() throws Exception {
		arffPipeline(false);
	}

	@org.junit.Test
	public void reduceGraphsKeepsFractionAndFiltersEdges() throws Exception {
		String tar = write("tar.txt", "1,2\n2,3\n3,4\n4,5\n5,6\n6,7\n7,1\n");
		String ref = write("ref.txt", "1,3\n2,4\n3,5\n4,6\n5,7\n6,1\n7,2\n");
		String base = tmp.getRoot() + "/out";
		// The seven distinct nodes with fraction 0.6 should leave four kept nodes. The printed
		// progress is discarded.
		printed(() -> Test.reduceGraphs(base, tar, ref, 0.6));

		List<String> nodes = Files.readAllLines(Paths.get(base + "-nodes.txt"));
		assertEquals(4, nodes.size());
		Set<String> tarNodes = new HashSet<String>();
		for (String line : Files.readAllLines(Paths.get(base + "-target-graph.txt"))) {
			String[] ends = line.split(",");
			// Every target edge must join two kept nodes. Reference edges may only touch nodes
			// that still appear in the filtered target graph.
			assertTrue(nodes.contains(ends[0]) && nodes.contains(ends[1]));
			tarNodes.add(ends[0]);
			tarNodes.add(ends[1]);
		}
		for (String line : Files.readAllLines(Paths.get(base + "-reference-graph.txt"))) {
			String[] ends = line.split(",");
			assertTrue(tarNodes.contains(ends[0]) && tarNodes.contains(ends[1]));
		}
	}

	@org.junit.Test
	public void countUniqueNodesPrintsCount() throws Exception {
		String graph = write("g.txt", "1,2\n2,3\n3,1\n4,1\n");
		// The distinct nodes are 1, 2, 3 and 4, so the count is 4.
		assertTrue(printed(() -> Test.countUniqueNodes(graph)).contains(": 4"));
	}

	@org.junit.Test
	public void check1PrintsCountsOfEachSide() throws Exception {
		String base = tmp.getRoot() + "/c";
		write("c-reference-nominal.arff", "@relation r\n@attribute id {2,4}\n@data\n2\n4\n");
		write("c-target-nominal.arff", "@relation t\n@attribute id {1,2,3}\n@data\n1\n2\n3\n");
		String out = printed(() -> Test.check1(base));
		// The reference ids are {2,4} and the target ids are {1,2,3}. Only 4 is missing from the
		// target, and 1 and 3 are missing from the reference, which gives 1 and 2.
		assertTrue(out.contains("ref nodes size: 2"));
		assertTrue(out.contains("tar nodes size: 3"));
		assertTrue(out.contains("ref nbum of unique nodes: 1"));
		assertTrue(out.contains("tar nbum of unique nodes: 2"));
	}

	@org.junit.Test
	public void check2PrintsCountsOfEachSide() throws Exception {
		String base = tmp.getRoot() + "/c";
		write("c-reference-graph.txt", "2 4\n");
		write("c-target-graph.txt", "1 2\n2 3\n");
		// The edges here are separated by spaces. The reference nodes are 2 and 4, and the target
		// nodes are 1, 2 and 3, so the differences are 4 on one side and 1 and 3 on the other.
		String out = printed(() -> Test.check2(base));
		assertTrue(out.contains("ref num of unique nodes: 2"));
		assertTrue(out.contains("tar num of unique nodes: 3"));
		assertTrue(out.contains("ref num of nodes not in tar: 1"));
		assertTrue(out.contains("tar num of nodes not in ref: 2"));
	}
}
