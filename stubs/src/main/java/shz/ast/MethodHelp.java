// Stand-in for the maker's core library, which cannot be had here.
package shz.ast;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Names;

import java.util.function.Function;

/**
 * Builders of the trees that a processor inserts.
 */
public final class MethodHelp {
  private final TreeMaker treeMaker;
  private final Names names;

  public MethodHelp(TreeMaker treeMaker, Names names) {
    this.treeMaker = treeMaker;
    this.names = names;
  }

  public JCTree.JCIdent ident(String name) {
    return treeMaker.Ident(names.fromString(name));
  }

  /**
   * "a.b.C" as a.b.C
   */
  public JCTree.JCExpression select(String name) {
    String[] parts = name.split("\\.");
    JCTree.JCExpression expression = ident(parts[0]);
    for (int i = 1; i < parts.length; ++i) expression = treeMaker.Select(expression, names.fromString(parts[i]));
    return expression;
  }

  public JCTree.JCMethodInvocation apply(String method, List<JCTree.JCExpression> args) {
    return treeMaker.Apply(List.nil(), select(method), args);
  }

  public JCTree.JCMethodInvocation apply(String method, String[] argNames) {
    ListBuffer<JCTree.JCExpression> args = new ListBuffer<>();
    for (String argName : argNames) args.append(ident(argName));
    return apply(method, args.toList());
  }

  public JCTree.JCNewClass newClass(String className, List<JCTree.JCExpression> args) {
    return treeMaker.NewClass(null, List.nil(), select(className), args, null);
  }

  public JCTree.JCVariableDecl varDef(long flags, String name, String type, JCTree.JCExpression init) {
    return varDef(flags, name, select(type), init);
  }

  public JCTree.JCVariableDecl varDef(long flags, String name, JCTree.JCExpression type, JCTree.JCExpression init) {
    return treeMaker.VarDef(treeMaker.Modifiers(flags), names.fromString(name), type, init);
  }

  /**
   * variable = method(args)
   */
  public JCTree.JCAssign assign(String variable, String method, List<JCTree.JCExpression> args) {
    return treeMaker.Assign(ident(variable), apply(method, args));
  }

  public JCTree.JCBlock block(List<JCTree.JCStatement> statements) {
    return treeMaker.Block(0, statements);
  }

  /**
   * The names in {@code "a", "b.c"}: string literals, or else selected names.
   */
  public List<JCTree.JCExpression> analysisValue(String text, boolean literal) {
    ListBuffer<JCTree.JCExpression> values = new ListBuffer<>();
    for (String value : text.split(",")) {
      value = value.replace("\"", "").trim();
      if (!value.isEmpty()) values.append(literal ? treeMaker.Literal(value) : select(value));
    }
    return values.toList();
  }

  /**
   * Appends the body's statements to statements, each, nested ones included, passed through fn;
   * lambdas and local classes are left as they are.
   */
  public void visit(ListBuffer<JCTree.JCStatement> statements, JCTree.JCBlock body,
                    Function<JCTree.JCStatement, JCTree.JCStatement> fn) {
    TreeTranslator translator = new TreeTranslator() {
      @Override
      @SuppressWarnings("unchecked")
      public <T extends JCTree> T translate(T tree) {
        T translated = super.translate(tree);
        return translated instanceof JCTree.JCStatement ? (T) fn.apply((JCTree.JCStatement) translated) : translated;
      }

      @Override
      public void visitLambda(JCTree.JCLambda tree) {
        result = tree;
      }

      @Override
      public void visitClassDef(JCTree.JCClassDecl tree) {
        result = tree;
      }
    };
    statements.appendList(translator.translate(body.stats));
  }
}
